package com.mivorio.dev456237.app427487;

import android.app.Service;
import android.os.Binder;

/** The in-process binder of the app's services: it hands the bound service itself to the connection. */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Returns the service instance itself, which is only reachable when bound in the same process.
     */
    public Service getService() {
        return service;
    }
}
