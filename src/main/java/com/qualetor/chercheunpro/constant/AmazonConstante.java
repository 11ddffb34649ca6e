/*
 * Groups the string keys node_type, nid and alert under a nested push constants class.
 */
package com.qualetor.chercheunpro.constant;

public class AmazonConstante {

    public static class PushConstante {
        public static final String KEY_NODE_TYPE = "node_type";
        public static final String KEY_NID = "nid";
        public static final String KEY_ALERT = "alert";
    }
}
