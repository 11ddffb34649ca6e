/*
 * Plain holder for one directory sector: its nid, display name, sort order and parent nid. It has
 * no logic; the DAO stores and returns it, and the sector lists show its name.
 */
package com.qualetor.chercheunpro.bdd.objet;

/**
 * A sector of the directory; parentNid 0 marks a top-level one.
 */
public class Categorie {

    private long nid;
    private String name;
    private int order;
    /**
     * The tests build a sub-sector with this set to its sector's nid, for example Plombier 11
     * under Bâtiment 1.
     */
    private long parentNid;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getParentNid() {
        return parentNid;
    }

    public void setParentNid(long parentNid) {
        this.parentNid = parentNid;
    }
}
