/*
 * Plain holder for the stored configuration: a row id, the time of the last data update, and the
 * last known latitude and longitude, with getters and setters and no logic.
 */
package com.qualetor.chercheunpro.bdd.objet;

import java.util.Date;

/**
 * The application's single configuration row.
 */
public class Configuration {

    private long id;
    /**
     * Null until something sets it, because nothing here gives a default date.
     */
    private Date lastUpdateData;
    private double lastLatitude;
    private double lastLongitude;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getLastUpdateData() {
        return lastUpdateData;
    }

    public void setLastUpdateData(Date lastUpdateData) {
        this.lastUpdateData = lastUpdateData;
    }

    public double getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }
}
