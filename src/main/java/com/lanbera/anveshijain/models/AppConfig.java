package com.lanbera.anveshijain.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * App settings from the config call; reported_tags are the reasons offered in the report dialog.
 */
public class AppConfig implements Serializable {
    public ArrayList<ReportOptionModel> reported_tags;
}
