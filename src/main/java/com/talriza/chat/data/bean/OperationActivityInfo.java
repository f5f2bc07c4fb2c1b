/*
 * A Gson-mapped description of an operation activity: cover and page URLs, a description, status
 * flags, web resource URL lists and an optional model config holding a list of actions. Each field
 * reads from its wire key, and also from an alternate key equal to the Java field name, so JSON
 * keyed by field names deserializes too. isActive and isOngoing derive two views of the status
 * flags. Action.isPermitted decides from two caller-supplied timestamps whether an action may fire
 * under its "every" or "once" frequency.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 运营活动信息
 *
 */
@Keep
public class OperationActivityInfo implements Serializable {

    public static final int ACTION_TYPE_START_APP = 1;
    public static final int ACTION_TYPE_EXIT_APP = 2;

    @SerializedName(value = "operate_activity_id", alternate = "mActivityId")
    private String mActivityId = "";

    @SerializedName(value = "picture_url", alternate = "mCoverUrl")
    private String mCoverUrl = "";

    @SerializedName(value = "inner_url", alternate = "mPageUrl")
    private String mPageUrl = "";

    @SerializedName(value = "activity_desc", alternate = "mDescription")
    private String mDescription = "";

    /**
     * Only the value 1 counts as effective; isActive and isOngoing both compare against exactly 1.
     */
    @SerializedName(value = "effect_status", alternate = "mStatus")
    private int mStatus = 0;// 0 未生效，1生效

    @SerializedName(value = "comming_soon", alternate = "mIsComingSoon")
    private int mIsComingSoon = 0;

    @SerializedName(value = "pictures_url_str", alternate = "mAnimations")
    private String mAnimations = "";

    /**
     * The four URL lists default to null and stay null when the key is absent, so callers of their
     * getters must handle null as well as empty.
     */
    @SerializedName(value = "source_css", alternate = "mWebCssUrls")
    private List<String> mWebCssUrls = null;

    @SerializedName(value = "source_js", alternate = "mWebJsUrls")
    private List<String> mWebJsUrls = null;

    @SerializedName(value = "source_img", alternate = "mWebImgUrls")
    private List<String> mWebImgUrls = null;

    @SerializedName(value = "source_other", alternate = "mWebOtherUrls")
    private List<String> mWebOtherUrls = null;

    @SerializedName(value = "model_config", alternate = "mModelConfig")
    private ModelConfig mModelConfig = null;

    /**
     * True when effective or flagged coming soon; for example, status 0 with the coming-soon flag
     * 1 is active but not ongoing.
     */
    public boolean isActive() {
        return mStatus == 1 || mIsComingSoon == 1;
    }

    public String getActivityId() {
        return mActivityId;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Unlike isActive, this ignores the coming-soon flag.
     */
    public boolean isOngoing() {
        return mStatus == 1;
    }

    public String getAnimations() {
        return mAnimations;
    }

    public List<String> getWebCssUrls() {
        return mWebCssUrls;
    }

    public List<String> getWebJsUrls() {
        return mWebJsUrls;
    }

    public List<String> getWebImgUrls() {
        return mWebImgUrls;
    }

    public List<String> getWebOtherUrls() {
        return mWebOtherUrls;
    }

    public ModelConfig getModelConfig() {
        return mModelConfig;
    }

    /**
     * Nested config from "model_config"; its actions list stays null when "action_config" is
     * missing.
     */
    @Keep
    public class ModelConfig implements Serializable {
        @SerializedName(value = "activity_link", alternate = "mActivityLink")
        private String mActivityLink = "";

        @SerializedName(value = "picture_url", alternate = "mPictureUrl")
        private String mPictureUrl = "";

        @SerializedName(value = "action_config", alternate = "mActions")
        private List<Action> mActions = null;

        public String getActivityLink() {
            return mActivityLink;
        }

        public String getPictureUrl() {
            return mPictureUrl;
        }

        public List<Action> getActions() {
            return mActions;
        }
    }

    /**
     * One action entry; mFrequency drives isPermitted.
     */
    @Keep
    public class Action implements Serializable {
        @SerializedName(value = "action_type", alternate = "mType")
        private int mType;

        // 重复类型: every 每天，once 一次
        @SerializedName(value = "do_action", alternate = "mFrequency")
        private String mFrequency;

        public int getType() {
            return mType;
        }

        public String getFrequency() {
            return mFrequency;
        }

        /**
         * For "every", both timestamps must lie more than one day before now: with start 25 hours
         * ago and exit 2 hours ago the result is false. For "once", both must be 0. Any other
         * frequency, including null, returns false because equalsIgnoreCase with a null argument
         * is false. A timestamp of 0 under "every" gives a huge gap, so it passes.
         */
        public boolean isPermitted(long countStartTime, long countExitTime) {
            if ("every".equalsIgnoreCase(mFrequency)) {
                // 86,400,000 ms, which still fits in int before widening to long.
                final long CYCLE = 24 * 60 * 60 * 1000;
                long currentTimeMs = System.currentTimeMillis();
                // Strictly greater, so exactly 24 hours after the timestamp does not yet permit.
                boolean startPermitted = currentTimeMs - countStartTime > CYCLE;
                boolean exitPermitted = currentTimeMs - countExitTime > CYCLE;
                return startPermitted && exitPermitted;
            } else if ("once".equalsIgnoreCase(mFrequency)) {
                return countStartTime == 0 && countExitTime == 0;
            } else {
                return false;
            }
        }
    }
}
