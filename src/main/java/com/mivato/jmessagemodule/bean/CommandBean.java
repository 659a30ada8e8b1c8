/*
 * Holds one command definition that Gson fills from JSON, with @SerializedName mapping the JSON
 * keys to the Java field names, plus the list of parameters the command accepts. Each
 * ParameterBean in that list describes one option: its short and full name, an optional value and
 * default, and whether a value must follow it. Both classes are plain mutable holders with
 * getters, setters and a toString that prints every field. They do no validation or parsing of
 * their own.
 */
package com.mivato.jmessagemodule.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandBean {
    /**
     * The JSON keys differ from the Java names, so a field can be renamed freely, but changing an
     * annotation string stops Gson from filling that field from existing JSON.
     */
    @SerializedName("aliasen")
    private String englishAlias;
    @SerializedName("aliascn")
    private String chineseAlias;
    @SerializedName("order")
    private String keyword;
    @SerializedName("aliasletter")
    private String letterAlias;
    @SerializedName("remarks")
    private String desc;
    private List<ParameterBean> parameterList;

    @Override
    public String toString() {
        return "CommandBean{" +
                "englishAlias='" + englishAlias + '\'' +
                ", chineseAlias='" + chineseAlias + '\'' +
                ", keyword='" + keyword + '\'' +
                ", letterAlias='" + letterAlias + '\'' +
                ", desc='" + desc + '\'' +
                ", parameterList=" + parameterList +
                '}';
    }

    public String getEnglishAlias() {
        return englishAlias;
    }

    public void setEnglishAlias(String englishAlias) {
        this.englishAlias = englishAlias;
    }

    public String getChineseAlias() {
        return chineseAlias;
    }

    public void setChineseAlias(String chineseAlias) {
        this.chineseAlias = chineseAlias;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLetterAlias() {
        return letterAlias;
    }

    public void setLetterAlias(String letterAlias) {
        this.letterAlias = letterAlias;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<ParameterBean> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ParameterBean> parameterList) {
        this.parameterList = parameterList;
    }

    /**
     * The class is static nested, so Gson can build it through its implicit no-argument
     * constructor without an enclosing CommandBean instance.
     */
    public static class ParameterBean {
        @SerializedName("paramName")
        private String name;
        /**
         * fullName, value, defaultValue and desc have no annotations and map to JSON keys of the
         * same names.
         */
        private String fullName;
        private String value;
        /**
         * This starts as true. Because the class keeps a no-argument constructor, a JSON object
         * without this key leaves it true rather than false.
         */
        private boolean requireValue = true;
        private String defaultValue;
        private String desc;

        @Override
        public String toString() {
            return "ParameterBean{" +
                    "name='" + name + '\'' +
                    ", fullName='" + fullName + '\'' +
                    ", value='" + value + '\'' +
                    ", requireValue=" + requireValue +
                    ", defaultValue='" + defaultValue + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isRequireValue() {
            return requireValue;
        }

        public void setRequireValue(boolean requireValue) {
            this.requireValue = requireValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
