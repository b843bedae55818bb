/*
 * Asks the Talon service for its status list with a POST that describes this client by device
 * name, API version and campus from config. The path is not one that carries a token, so none is
 * sent.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Status;
import edu.solnorex.talon.contracts.StatusRequest;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IConfig;

public class StatusClient implements IStatusClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IConfig config;
    @Inject
    protected IAlertBuilder alertBuilder;

    @Override
    public ServiceResponse<Status[]> fetch() {

        String url = "TalonService.svc/Status";

        StatusRequest statusRequest = new StatusRequest();
        statusRequest.setDevice("Android");
        statusRequest.setVersion(config.getApiVersion());
        statusRequest.setCampusName(config.getCampusName());

        return servicesClient.requestPost(url, StatusRequest.class, statusRequest, Status[].class);
    }

}
