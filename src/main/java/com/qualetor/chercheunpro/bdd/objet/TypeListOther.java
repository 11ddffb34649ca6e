/*
 * Holds an int kind for a list entry, meant to be one of the two constants below.
 */
package com.qualetor.chercheunpro.bdd.objet;

public class TypeListOther {
    public static final int TYPE_VOIRPLUS = 0;
    public static final int TYPE_ABSENT = 1;

    public int type;

    public TypeListOther (int type){
        this.type=type;
    }
}
