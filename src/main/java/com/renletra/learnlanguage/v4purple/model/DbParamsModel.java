/*
 * Maps systemparams rows through xUtils as name/value strings; paramName is the id column, so each
 * name has at most one row.
 */
package com.renletra.learnlanguage.v4purple.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "systemparams")
public class DbParamsModel {
    @Column(name = "paramName", isId = true)
    public String paramName;
    @Column(name = "paramValue")
    public String paramValue;
}
