/*
 * Serializable holder for one case record, so a whole case can travel between screens as an Intent
 * extra; CaseDetail reads it under "caseobject". Fields are package-private with no accessors, so
 * only classes in this package read them. Most values, including dates and the fee-paid flag, are
 * strings; only slno and the three amounts are ints.
 */
package com.example.gumastha;

import java.io.Serializable;

public class CaseObject implements Serializable {
    String  username;
    String  client;
    int           slno;
    String   casenumber;
    String  category;
    String  subcategory;
    String  court;

    String  descr;
    String     winloss;
    String   status;
    String  petitioner;
    String  respondent;
    String  fullname;
    String     clientphone;
    String   email;

    String   lasthearing;
    String   nexthearing;
    String   regdate;
    String  comment;
    String     refer;
    String   complexity;

    String   attend;
    String    workload;
    String  lawyer;
    String   enddate;
    String    survey;
    String    order;
    String   advice;

    String  feepaid;
    String  feepaiddate;
    /**
     * The three amounts are stored as passed; balance is not derived from fees and paidamount
     * here.
     */
    int    paidamount;
    int             fees;
    int          balance;


    /**
     * Arguments are positional, and their order differs from the field declarations: client comes
     * before slno and username, the fee values sit in the middle, and attend comes last. Callers
     * must follow this parameter list, not the field list.
     */
    public CaseObject(String client,
                      int slno, String username,
                      String casenumber, String category,String subcategory,
                      String status,String descr,String regdate,
                      String enddate,String feepaid,String feepaiddate,
                      int paidamount,int fees,int balance,
                      String winloss,String court,String petitioner,
                      String respondent,String lawyer,
                      String refer,String survey,String complexity, String workload, String comment,
                      String fullname, String email, String clientphone,String lasthearing,String nexthearing
                      ,String order,String advice,
                      String attend) {
        this.client = client;
        this.slno = slno;
        this.username = username;
        this.casenumber=casenumber;

        this.category=category;
        this.subcategory=subcategory;
        this.status=status;

        this.descr=descr;
        this.regdate=regdate;

        this.enddate=enddate;
        this.feepaid=feepaid;
        this.feepaiddate=feepaiddate;

        this.paidamount=paidamount;
        this.fees=fees;
        this.balance=balance;

        this.winloss=winloss;
        this.court=court;
        this.petitioner=petitioner;
        this.respondent=respondent;

        this.lawyer=lawyer;
        this.refer=refer;
        this.survey=survey;
        this.complexity=complexity;
        this.comment=comment;
        this.fullname=fullname;
        this.email=email;
        this.clientphone = clientphone;

        this.lasthearing=lasthearing;
        this.nexthearing=nexthearing;
        this.order=order;
        this.advice=advice;
        this.attend=attend;
    }

}
