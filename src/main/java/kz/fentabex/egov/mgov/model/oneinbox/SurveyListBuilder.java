/*
 * Holds one page of a survey list as read from JSON: paging counters at the top, an array of
 * SurveyDetailedInfo, and nested category, question and answer types under each survey. Every JSON
 * key is pinned with @SerializedName, so a Java field can be renamed without changing the key it
 * is read from. Object, string and array fields are private and read through getters that swap
 * null for a placeholder, so a call chain such as getSurveys()[0].getCategory().getName() needs no
 * null checks. Numeric and boolean fields are public and stay 0 or false when their key is absent.
 */
package kz.fentabex.egov.mgov.model.oneinbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.fentabex.egov.mgov.model.LanguageSurveyTranslations;

/**
 * Top-level page of results; limit, page, pageCount and surveyCount are copied from the response
 * as they are and are never checked against the length of the surveys array.
 */
public class SurveyListBuilder implements Serializable {

    @SerializedName("limit")
    public long limit;

    @SerializedName("page")
    public long page;

    @SerializedName("pageCount")
    public long pageCount;

    @SerializedName("surveyCount")
    public long surveyCount;

    @SerializedName("surveys")
    private SurveyDetailedInfo[] surveys;

    /**
     * Returns the stored array itself, so changing its elements changes this object. When surveys
     * is null, a new empty array is made on every call, so a missing list reads as length 0 and a
     * loop over it runs zero times.
     */
    public SurveyDetailedInfo[] getSurveys(){
        return surveys == null ? new SurveyDetailedInfo[0] : surveys;
    }

    /**
     * One survey with its counters, dates held as longs, flags and optional nested data. It is an
     * inner, non-static class, so each instance is tied to an enclosing SurveyListBuilder
     * instance.
     */
    public class SurveyDetailedInfo implements Serializable {

        @SerializedName("actionType")
        private String actionType;

        @SerializedName("anonymous")
        public boolean anonymous;

        @SerializedName("authorIin")
        private String authorIin;

        @SerializedName("beginDate")
        public long beginDate;

        @SerializedName("category")
        private SurveyListDefaultInfo category;

        @SerializedName("channelList")
        private String[] channelList;

        @SerializedName("commentCount")
        public long commentCount;

        @SerializedName("commentReplyCount")
        public long commentReplyCount;

        @SerializedName("createdDate")
        public long createdDate;

        @SerializedName("cycle")
        public boolean cycle;

        @SerializedName("cyclePeriod")
        public long cyclePeriod;

        @SerializedName("cyclePeriodType")
        private String cyclePeriodType;

        @SerializedName("cycleType")
        private String cycleType;

        @SerializedName("disliked")
        public boolean disliked;

        @SerializedName("dislikes")
        public long dislikes;

        @SerializedName("duration")
        public long duration;

        @SerializedName("endDate")
        public long endDate;

        @SerializedName("files")
        private String files;

        @SerializedName("govAgency")
        private SurveyListDefaultInfo govAgency;

        @SerializedName("id")
        public long id;

        @SerializedName("liked")
        public boolean liked;

        @SerializedName("likes")
        public long likes;

        /**
         * Per-survey paging fields, read from the survey's own JSON object and separate from the
         * outer limit, page and pageCount.
         */
        @SerializedName("limit")
        public long limit;

        @SerializedName("mostlyAnswered")
        private String mostlyAnswered;

        @SerializedName("name")
        private LanguageSurveyTranslations name;

        @SerializedName("page")
        public long page;

        @SerializedName("pageCount")
        public long pageCount;

        @SerializedName("participantCount")
        public long participantCount;

        @SerializedName("participantInvited")
        public long participantInvited;

        @SerializedName("participantNotInvited")
        public long participantNotInvited;

        @SerializedName("questionCount")
        public long questionCount;

        @SerializedName("questions")
        private SurveyQuestionsInfo[] questions;

        @SerializedName("resultCanPreview")
        private String resultCanPreview;

        @SerializedName("resultCount")
        public long resultCount;

        @SerializedName("social")
        public boolean social;

        @SerializedName("status")
        private String status;

        @SerializedName("surveyDateList")
        private String[] surveyDateList;

        @SerializedName("tagList")
        private String[] tagList;

        @SerializedName("typeList")
        private String[] typeList;

        /**
         * A missing name yields a fresh empty LanguageSurveyTranslations instead of null. The
         * default is not stored back, so anything set on it is lost at the next call.
         */
        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getStatus() {
            // Null reads as the literal "-", the placeholder the other string getters here also
            // use, so a caller cannot tell a missing value from a server value of "-".
            return status == null ? "-" : status;
        }

        public String getAuthorIin() {
            return authorIin == null ? "-" : authorIin;
        }

        public String getCyclePeriodType() {
            return cyclePeriodType == null ? "-": cyclePeriodType;
        }

        public SurveyListDefaultInfo getCategory() {
            return category == null ? new SurveyListDefaultInfo() : category;
        }

        public SurveyListDefaultInfo getGovAgency() {
            return govAgency == null ? new SurveyListDefaultInfo() : govAgency;
        }

        /**
         * Like the other array getters, returns the live array, or a new empty array when the
         * field is null.
         */
        public String[] getTagList() {
            return tagList == null ? new String[0] : tagList;
        }

        public String getResultCanPreview() {
            return resultCanPreview == null ? "-" : resultCanPreview;
        }

        public String[] getTypeList() {
            return typeList == null ? new String[0] : typeList;
        }

        public String[] getChannelList() {
            return channelList == null ? new String[0] : channelList;
        }

        public String getActionType() {
            return actionType == null ? "-" : actionType;
        }

        public String getCycleType() {
            return cycleType == null ? "-" : cycleType;
        }

        public String[] getSurveyDateList() {
            return surveyDateList == null ? new String[0] : surveyDateList;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }

        public String getMostlyAnswered() {
            return mostlyAnswered == null ? "-" : mostlyAnswered;
        }

        public SurveyQuestionsInfo[] getQuestions() {
            // Questions may be absent from a list response; the empty array lets loops over
            // questions and their answers run zero times instead of failing.
            return questions == null ? new SurveyQuestionsInfo[0] : questions;
        }
    }

    /**
     * Shared shape for category and govAgency: a numeric id and a translated name. The id stays 0
     * when its key is missing.
     */
    public class SurveyListDefaultInfo implements Serializable {

        @SerializedName("id")
        public long id;

        @SerializedName("name")
        private LanguageSurveyTranslations name;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }
    }

    /**
     * One question of a survey. surveyId and pollId come straight from the JSON and are not
     * checked against the id of the survey that holds them.
     */
    public class SurveyQuestionsInfo implements Serializable {

        @SerializedName("answerCount")
        public long answerCount;

        @SerializedName("answers")
        private SurveyQuestionAnswersInfo[] answers;

        @SerializedName("countAnswerType")
        private String countAnswerType;

        @SerializedName("files")
        private String files;

        @SerializedName("id")
        public long id;

        @SerializedName("multipleAnswer")
        public boolean multipleAnswer;

        @SerializedName("name")
        private LanguageSurveyTranslations name;

        @SerializedName("pollId")
        private String pollId;

        @SerializedName("questionMeasure")
        private String questionMeasure;

        @SerializedName("required")
        public boolean required;

        @SerializedName("resultCount")
        public long resultCount;

        @SerializedName("surveyId")
        public long surveyId;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getQuestionMeasure() {
            return questionMeasure == null ? "-" : questionMeasure;
        }

        public String getPollId() {
            return pollId == null ? "-" : pollId;
        }

        public SurveyQuestionAnswersInfo[] getAnswers() {
            return answers == null ? new SurveyQuestionAnswersInfo[0] : answers;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }

        public String getCountAnswerType() {
            return countAnswerType == null ? "-" : countAnswerType;
        }
    }

    /**
     * One answer option with its resultCount. The name getter returns a fresh default in the same
     * way as the other name getters, and the string getters give "-" for null.
     */
    public class SurveyQuestionAnswersInfo implements Serializable {

        @SerializedName("answerMeasure")
        private String answerMeasure;

        @SerializedName("files")
        private String files;

        @SerializedName("id")
        public long id;

        @SerializedName("name")
        private LanguageSurveyTranslations name;

        @SerializedName("resultCount")
        public long resultCount;

        public LanguageSurveyTranslations getName() {
            return name == null ? new LanguageSurveyTranslations() : name;
        }

        public String getAnswerMeasure() {
            return answerMeasure == null ? "-" : answerMeasure;
        }

        public String getFiles() {
            return files == null ? "-" : files;
        }
    }
}
