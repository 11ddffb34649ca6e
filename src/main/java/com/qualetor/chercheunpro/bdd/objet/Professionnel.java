/*
 * Holds one professional's record as the DAO reads and writes it, plus two fields that the listing
 * sets at run time, distance and naturel. Sorting compares only distance, so a sorted list runs
 * nearest first and ignores names and nids. clone gives a field-by-field copy whose Strings and
 * Date are shared with the original.
 */
package com.qualetor.chercheunpro.bdd.objet;

import java.util.Date;

/**
 * A professional of the directory. Sorting puts the nearest first (distance, in metres, is set by
 * the listing); naturel tells whether that distance is to the principal location.
 */
public class Professionnel implements Comparable<Professionnel>, Cloneable {

    private long nid;
    private String name;
    private String adress1;
    private String adress2;
    private String postalCode;
    private String city;
    private String phone;
    private String email;
    private String website;
    /**
     * Latitude and longitude as "lat,lng" text, for example "45.9,6.1".
     */
    private String principalLocation;
    /**
     * Further places as "lat,lng" pairs separated by semicolons, for example
     * "45.92,6.13;45.95,6.2". The tests leave it empty when there are none.
     */
    private String otherLocation;
    private String bestContact;
    private String workingDays;
    private String openingHours;
    private String geoSector;
    private String description;
    /**
     * Category nids, each wrapped in hash marks and joined by commas, for example "#3#,#5#".
     * DaoTest shows that a search for 5 matches this but not "#15#".
     */
    private String category;
    private String image;
    /**
     * The DAO keeps this across a feed refresh of the same nid, as DaoTest checks.
     */
    private boolean favoris;
    /**
     * Time of the last consultation. The tests use Date(0) for never consulted, and the history
     * leaves those out. A feed refresh keeps it.
     */
    private Date dernierConsultation;
    /**
     * The only value that compareTo looks at.
     */
    private float distance;
    /**
     * When false, the listing shows the nonNaturelPro mark on the row, as ScreensTest checks for a
     * professional that is near only through another place.
     */
    private boolean naturel;

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdress1() {
        return adress1;
    }

    public void setAdress1(String adress1) {
        this.adress1 = adress1;
    }

    public String getAdress2() {
        return adress2;
    }

    public void setAdress2(String adress2) {
        this.adress2 = adress2;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPrincipalLocation() {
        return principalLocation;
    }

    public void setPrincipalLocation(String principalLocation) {
        this.principalLocation = principalLocation;
    }

    public String getOtherLocation() {
        return otherLocation;
    }

    public void setOtherLocation(String otherLocation) {
        this.otherLocation = otherLocation;
    }

    public String getBestContact() {
        return bestContact;
    }

    public void setBestContact(String bestContact) {
        this.bestContact = bestContact;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(String workingDays) {
        this.workingDays = workingDays;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getGeoSector() {
        return geoSector;
    }

    public void setGeoSector(String geoSector) {
        this.geoSector = geoSector;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavoris() {
        return favoris;
    }

    public void setFavoris(boolean favoris) {
        this.favoris = favoris;
    }

    public Date getDernierConsultation() {
        return dernierConsultation;
    }

    public void setDernierConsultation(Date dernierConsultation) {
        this.dernierConsultation = dernierConsultation;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public boolean isNaturel() {
        return naturel;
    }

    public void setNaturel(boolean naturel) {
        this.naturel = naturel;
    }

    @Override
    public int compareTo(Professionnel other) {
        // Float.compare orders by distance alone, with -0.0 before 0.0 and NaN last. Two
        // professionals at the same distance compare as 0 even when their nids differ.
        return Float.compare(distance, other.distance);
    }

    @Override
    public Professionnel clone() {
        try {
            // Object.clone copies each field as it is. The primitives are duplicated, but the
            // Strings and the Date object are shared, so changing that Date in place shows in both
            // copies.
            return (Professionnel) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. An AssertionError treats
            // it as impossible, so callers don't have to catch a checked exception.
            throw new AssertionError(e);
        }
    }
}
