/*
 * Serializable holder for one fee line: ten package-private strings with no logic. The constructor
 * stores each argument in the field of the same name, in declaration order.
 */
package com.example.gumastha;

import java.io.Serializable;

public class FeeObject implements Serializable {

    String    category;
    String    descr;
    String    incurredon;
    String    incurredby;
    /**
     * Amounts such as fees, actual and paidamt are text, so any sum or comparison needs parsing
     * first.
     */
    String    fees;
    String    off;
    String    actual;
    String    paidon;
    String    paidamt;
    String    paidref;


    public FeeObject(String        category,
                     String        descr,
                     String       incurredon,
                     String     incurredby,
                     String      fees,
                     String         off,
                     String      actual,
                     String    paidon,
                     String     paidamt,
                     String           paidref){
        this.category     = category;
        this.descr    = descr;
        this.incurredon   = incurredon;
        this.incurredby      = incurredby;
        this.fees       = fees;
        this.off          = off;
        this.actual        = actual;
        this.paidon      = paidon;
        this.paidamt       = paidamt;
        this.paidref             = paidref;


    }




}
