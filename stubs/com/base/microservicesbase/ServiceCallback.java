// Stand-in for the maker's micro-services base: result callback of a service request.
package com.base.microservicesbase;

public interface ServiceCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
