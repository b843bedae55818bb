/*
 * A Guice module that binds five helper interfaces to their concrete classes, then passes itself
 * to DataModule and UIModule so they can add bindings of their own. It implements IBindingHelper
 * by exposing the protected binder through addBind, addBindConstant and addRequestStaticInjection,
 * which is how those modules reach it from outside this class.
 */
package edu.solnorex.talon;

import edu.solnorex.talon.DataModule;
import edu.solnorex.talon.helpers.IBindingHelper;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ITracker;
import edu.solnorex.talon.UIModule;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.AnnotatedConstantBindingBuilder;

import edu.solnorex.talon.helpers.Config;
import edu.solnorex.talon.helpers.EulaBuilder;
import edu.solnorex.talon.helpers.IEulaBuilder;
import edu.solnorex.talon.helpers.IValidation;
import edu.solnorex.talon.helpers.ProgressDialogBuilder;
import edu.solnorex.talon.helpers.Tracker;
import edu.solnorex.talon.helpers.Validation;

public class TalonModule extends AbstractModule implements IBindingHelper {

	@Override
	protected void configure() {
		bind(IConfig.class).to(Config.class);
		bind(IEulaBuilder.class).to(EulaBuilder.class);
		bind(IProgressDialogBuilder.class).to(ProgressDialogBuilder.class);
		bind(ITracker.class).to(Tracker.class);
		bind(IValidation.class).to(Validation.class);
		
		// These calls happen inside configure, the only time Guice allows binder() to be used, so
		// the add methods work only while configure is running.
		DataModule.configure(this);
		UIModule.configure(this);
	}

	public <T> AnnotatedBindingBuilder<T> addBind(Class<T> value) {
		return this.binder().bind(value);
	}
	public AnnotatedConstantBindingBuilder addBindConstant() {
		return this.binder().bindConstant();
	}
	public <T> void addRequestStaticInjection(Class<T> value) {
		this.binder().requestStaticInjection(value);
	}
}
