/*
 * Builds the app's base RoboGuice injector on the Robolectric application and checks the API
 * version, campus name, service URL and EULA version in the IConfig it supplies.
 */
package edu.solnorex.talon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.solnorex.talon.helpers.IConfig;
import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void injectorBuiltFromRoboguiceModulesReadsAllThreeSettingsFiles() {
		// Asking the injector for IConfig, rather than constructing one, tests the bindings as
		// well as the values.
		IConfig config = RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(IConfig.class);

		assertEquals("3.3", config.getApiVersion()); // common
		assertEquals("solnorex", config.getCampusName()); // university
		assertEquals("http://127.0.0.1:18080/", config.getServiceUrl()); // environment overrides common
		assertEquals(1, config.getEulaVersion());
	}
}
