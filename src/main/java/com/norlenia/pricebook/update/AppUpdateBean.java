package com.norlenia.pricebook.update;

/**
 * Answer of public/appversion, read with Gson.
 */
public class AppUpdateBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * True when a newer version than the one sent exists.
         */
        private boolean update;
        private String apkFileUrl;
        private String newVersion;
        private String updateLog;
        private String targetSize;
        /**
         * True when the update may not be skipped.
         */
        private boolean isMandatory;

        public boolean getUpdate() {
            return update;
        }

        public String getApkFileUrl() {
            return apkFileUrl;
        }

        public String getNewVersion() {
            return newVersion;
        }

        public String getUpdateLog() {
            return updateLog;
        }

        public String getTargetSize() {
            return targetSize;
        }

        public boolean getIsMandatory() {
            return isMandatory;
        }
    }
}
