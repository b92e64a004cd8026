/*
 * Turns a LogsFeatureBean into a record holding the feature name, crash and bounce as text, the
 * start time, and an end time taken when the constructor runs.
 */
package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.WearUtils;

public class LogsFeatureHistroy {

    public String feature;
    public String crash;
    public String bounce;
    public long startDate;
    public long endDate;

    public LogsFeatureHistroy(LogsFeatureBean featureBean) {
        // With a null bean, every field keeps its default: the strings stay null and both times
        // stay 0.
        if (featureBean != null) {
            this.feature = featureBean.getAction();
            this.crash = WearUtils.numberTextOrZero("" + featureBean.getCrash());
            this.bounce = WearUtils.numberTextOrZero("" + featureBean.getBounce());
            this.startDate = featureBean.getStart();
            this.endDate = DateUtils.now().getTime();
        }
    }
}
