/*
 * Pairs a service instance with its description in ServiceManagerImpl's map; a null service marks
 * a lazy entry not yet created, and a null description marks one added through register.
 */
package com.brilevan.treasure.base.service;

public class ServiceHolder<T> {

    private T service;
    private ServiceDescription description;

    public ServiceHolder(T service, ServiceDescription description) {
        this.service = service;
        this.description = description;
    }

    public T getService() {
        return service;
    }

    public void setService(T service) {
        this.service = service;
    }

    public ServiceDescription getDescription() {
        return description;
    }

    public void setDescription(ServiceDescription description) {
        this.description = description;
    }

}
