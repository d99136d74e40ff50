/*
 * Holds one play-time limit check: a reason code, the milliseconds left before the limit takes
 * effect, and a LimitTip whose title, text and button label the constructor builds from string
 * resources. The reason selects the text, and a positive remaining time changes both the button
 * and the text suffix; remaining time is shown in whole minutes. Both classes implement
 * Serializable, so the tip is serialised along with the state.
 */
package com.fenvitro.unified.antiaddiction.api.timelimit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvitro.unified.antiaddiction.R;

import java.io.Serializable;

/**
 * 限制状态
 */
public class TimeLimit implements Serializable {
    /**
     * isLimit treats every code except No_Limit as limited.
     */
    public interface Reason {
        // 非限制
        int No_Limit = 0;
        // 游客限制
        int Tourist = 1;
        // 20-21点限制
        int Child_20h_21h = 2;
        // 节假日限制一小时
        int Child_Holiday_1_Hour = 3;
        // 平时限制
        int Child_Normal_0_Hour = 4;
    }

    /**
     * A remaining time of 0 means the limit is already in effect, so the button becomes the
     * exit-game label and no minutes are shown.
     */
    public TimeLimit(Context context, int reason) {
        this(context, reason, 0);
    }

    public TimeLimit(Context context, int reason, long timeToLimitMs) {
        this.reason = reason;
        this.timeToLimit = timeToLimitMs;
        String title = context.getString(R.string.timelimit_title);
        // Any positive remaining time gives the confirm label; 0 or a negative value gives
        // exit-game.
        String button = timeToLimitMs > 0 ? context.getString(R.string.sure) : context.getString(R.string.exit_game);
        // No_Limit and any code outside Reason match no case, so limitTip stays null for them.
        switch (this.reason) {
            case Reason.Tourist: {
                // 游客
                String desc = context.getString(R.string.timelimit_tourist_tip);
                // Of the tips built here, only the tourist one allows real-name verification.
                limitTip = new LimitTip(title, desc, button, true);
                break;
            }
            case Reason.Child_20h_21h: {
                // 未成年20-21点限制
                String desc = context.getString(R.string.timelimit_child_20_21);
                if (timeToLimitMs > 0) {
                    // Integer division truncates to whole minutes: 150000 ms shows 2, and 59999 ms
                    // shows 0 even though the limit has not started yet.
                    desc += context.getString(R.string.timelimit_child_20_21_suffix, timeToLimitMs / 60000);
                }
                limitTip = new LimitTip(title, desc, button, false);
                break;
            }
            // The holiday one-hour and normal-day reasons share one prefix and differ only through
            // the remaining time.
            case Reason.Child_Holiday_1_Hour:
            case Reason.Child_Normal_0_Hour: {
                String desc = context.getString(R.string.timelimit_child_holiday_1h_common_0h_prefix);
                if (timeToLimitMs > 0) {
                    // A positive remaining time appends the minutes tip; otherwise the suffix
                    // tells the player to exit.
                    desc += context.getString(R.string.timelimit_child_holiday_1h_common_0h_suffix_tip, timeToLimitMs / 60000);
                } else {
                    desc += context.getString(R.string.timelimit_child_holiday_1h_common_0h_suffix_exit);
                }
                limitTip = new LimitTip(title, desc, button, false);
                break;
            }
        }
    }

    public LimitTip getLimitTip() {
        return limitTip;
    }

    /**
     * 限制原因
     *
     * @return one of {@link Reason}
     */
    public int getReason() {
        return reason;
    }

    /**
     * 距离触发游戏限制的剩余时间，单位毫秒
     */
    public long getTimeToLimit() {
        return timeToLimit;
    }

    /**
     * 是否被限制，true，已限制
     */
    public boolean isLimit() {
        // Codes outside Reason also count as limited, because only 0 is excluded.
        return reason != Reason.No_Limit;
    }

    @Override
    @NonNull
    public String toString() {
        return "TimeLimit{" +
                "mReason=" + reason +
                ", mTimeToLimit=" + timeToLimit +
                ", mLimitTip=" + limitTip +
                '}';
    }

    /**
     * 提示信息，根据当前限制原因由 SDK 定制信息
     */
    public static class LimitTip implements Serializable {

        /**
         * 提示标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 提示内容
         */
        public String getDesc() {
            return desc;
        }

        /**
         * 按钮内容
         */
        public String getButton() {
            return button;
        }

        /**
         * 是否可以进行实名
         */
        public boolean canRealName() {
            return canRealName;
        }

        @Override
        @NonNull
        public String toString() {
            return "LimitTip{" +
                    "mTitle='" + title + '\'' +
                    ", mDesc='" + desc + '\'' +
                    ", mButton='" + button + '\'' +
                    ", mCanRealName=" + canRealName +
                    '}';
        }

        private String title;

        private String desc;

        private String button;

        private boolean canRealName;

        /**
         * Private, so only the TimeLimit constructor creates tips.
         */
        private LimitTip(String title, String desc, String button, boolean canRealName) {
            this.title = title;
            this.desc = desc;
            this.button = button;
            this.canRealName = canRealName;
        }
    }

    private int reason;

    private long timeToLimit;

    private LimitTip limitTip;

}
