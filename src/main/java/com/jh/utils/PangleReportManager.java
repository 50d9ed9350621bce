/*
 * Collects a shown Pangle ad's price, source and rotation details into one parameter map and sends
 * it to AdReportSink as a single "pangle_revenue" event. The constructor fills the required keys,
 * and the setters add optional ones before reportPangleAppPurchase is called.
 */
package com.jh.utils;

import java.util.HashMap;

import stats.AdReportSink;

/**
 * Reports the revenue of each Pangle ad shown.
 */
public class PangleReportManager {
    private static final PangleReportManager instance = new PangleReportManager();

    public static PangleReportManager getInstance() {
        return instance;
    }

    public void reportPangleAppPurchase(PangleRevenueReport report) {
        // The report's own map is sent, so every optional key must be set before this call.
        AdReportSink.reportEvent("pangle_revenue", report.params, 1);
    }

    /** One shown ad's revenue with where it came from. */
    public static class PangleRevenueReport {
        /**
         * Each setter writes into this map; calling one twice keeps the last value.
         */
        final HashMap<String, Object> params = new HashMap<>();

        public PangleRevenueReport(double price, int platId, String adzCode, String adnName) {
            params.put("price", price);
            params.put("platId", platId);
            params.put("adzCode", adzCode);
            params.put("adnName", adnName);
        }

        public void setPrecisionTypeStr(String precision) {
            params.put("precision", precision);
        }

        public void setRotaMessage(int setId, int flowGroupId, int rotaId) {
            params.put("setId", setId);
            params.put("flowGroupId", flowGroupId);
            params.put("rotaId", rotaId);
        }

        public void setSecond_price_max(double price) {
            params.put("second_price_max", price);
        }

        public void setSecond_price_backup(double price) {
            params.put("second_price_backup", price);
        }
    }
}
