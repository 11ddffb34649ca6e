/*
 * Callbacks DataManager sends around a feed load: pre, post, then success or error.
 */
package com.qualetor.chercheunpro.manager;

public interface DataInterface {

    void onPreLoading();
    void onPostLoading();
    void onLoadingSuccess();
    void onLoadingError();

}
