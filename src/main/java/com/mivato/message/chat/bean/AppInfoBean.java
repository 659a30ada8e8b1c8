package com.mivato.message.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a device's app command, parsed with Gson from the content of a command reply. List
 * commands fill resultList (one page of apps), the single-app commands fill resultValue.
 */
public class AppInfoBean {

    private int pageNum;
    private List<ResultListBean> resultList;
    private List<ResultValueBean> resultValue;

    public int getPageNum() {
        return pageNum;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public List<ResultValueBean> getResultValue() {
        return resultValue;
    }

    /**
     * One app of a list page. Ids and sizes are kept as text, since they are only shown and sent
     * back in commands. select is the row's check state on screen.
     */
    public static class ResultListBean implements Serializable {
        private String appId;
        private String appName;
        private String appIntroduction;
        private String developerName;
        private String developerId;
        private String smallImgUrl;
        private String appSize;
        private String appSizeValue;
        private String appTitle;
        private String version;
        private boolean select;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppIntroduction() {
            return appIntroduction;
        }

        public void setAppIntroduction(String appIntroduction) {
            this.appIntroduction = appIntroduction;
        }

        public String getDeveloperName() {
            return developerName;
        }

        public void setDeveloperName(String developerName) {
            this.developerName = developerName;
        }

        public String getDeveloperId() {
            return developerId;
        }

        public void setDeveloperId(String developerId) {
            this.developerId = developerId;
        }

        public String getSmallImgUrl() {
            return smallImgUrl;
        }

        public void setSmallImgUrl(String smallImgUrl) {
            this.smallImgUrl = smallImgUrl;
        }

        public String getAppSize() {
            return appSize;
        }

        public void setAppSize(String appSize) {
            this.appSize = appSize;
        }

        public String getAppSizeValue() {
            return appSizeValue;
        }

        public void setAppSizeValue(String appSizeValue) {
            this.appSizeValue = appSizeValue;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public void setAppTitle(String appTitle) {
            this.appTitle = appTitle;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * The app named by a single-app command. isForce is 1 for a forced update.
     */
    public static class ResultValueBean {
        private String appId;
        private String appName;
        private String appIntroduction;
        private String appSize;
        private String appSizeValue;
        private String appTitle;
        private String developerId;
        private String developerName;
        private String smallImg;
        private String version;
        private int isForce;

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppIntroduction() {
            return appIntroduction;
        }

        public String getAppSize() {
            return appSize;
        }

        public String getAppSizeValue() {
            return appSizeValue;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public String getDeveloperId() {
            return developerId;
        }

        public String getDeveloperName() {
            return developerName;
        }

        public String getSmallImg() {
            return smallImg;
        }

        public String getVersion() {
            return version;
        }

        public int getIsForce() {
            return isForce;
        }
    }
}
