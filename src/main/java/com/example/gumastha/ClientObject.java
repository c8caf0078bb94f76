/*
 * Serializable, package-private holder for one client's settings: nine strings that can travel as
 * an Intent extra. The constructor only stores each argument in the field of the same name.
 */
package com.example.gumastha;

import java.io.Serializable;

public class ClientObject implements Serializable {

    String clientid;
    String clientname;
    String clientweb;
    String clientlogo;
    String clientaccount;
    String clientkey;
    String clientsalt;
    String clientpayurl;
    String processdate;


    /**
     * Argument order matches the field order.
     */
    public ClientObject(String clientid, String clientname, String clientweb, String clientlogo,
                 String clientaccount, String clientkey, String clientsalt,
                 String clientpayurl, String processdate){

    this.clientid = clientid;
    this.clientname = clientname;
    this.clientweb = clientweb;
    this.clientlogo = clientlogo;
    this.clientaccount = clientaccount;
    this.clientkey = clientkey;
    this.clientsalt= clientsalt;
    this.clientpayurl = clientpayurl;
    this.processdate = processdate;

    }

}
