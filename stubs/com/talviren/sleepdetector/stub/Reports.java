// Part of the stand-in for the app's backend (see BackendStub): the sleep reports it computes from
// the uploaded minutes (day, week, month, the day's "lingxing" plan) and the sleep-scale result.
package com.talviren.sleepdetector.stub;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Reports {

    /** In-bed minutes a night needs before it gets a report. */
    static final int MIN_NIGHT_MINUTES = 60;
    /** A longer pause between in-bed minutes starts a new night. */
    static final int MAX_GAP_MINUTES = 120;

    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    private Reports() {
    }

    /** One night, dated by the day it ended on. Minute values: heart, breath, status, statusValue. */
    static final class Day {
        String date;
        LocalDateTime start;
        int len;          // minutes from lying down to getting up
        int asleep;       // minutes asleep
        int fallAsleep;   // minutes until the first settled sleep
        int begin, light, deep, wake; // percent of len
        int heart, breath, turns, score;
        int[] heartAry, breathAry, stages;
    }

    /** Splits the minutes into nights and makes one report per end date (the longest night wins). */
    static TreeMap<String, Day> days(TreeMap<LocalDateTime, int[]> minutes) {
        TreeMap<String, Day> out = new TreeMap<>();
        List<LocalDateTime> night = new ArrayList<>();
        for (Map.Entry<LocalDateTime, int[]> e : minutes.entrySet()) {
            if (e.getValue()[2] == 5) continue; // out of bed
            if (!night.isEmpty() && Duration.between(night.get(night.size() - 1), e.getKey()).toMinutes() > MAX_GAP_MINUTES) {
                addNight(out, minutes, night);
                night = new ArrayList<>();
            }
            night.add(e.getKey());
        }
        addNight(out, minutes, night);
        return out;
    }

    private static void addNight(TreeMap<String, Day> out, TreeMap<LocalDateTime, int[]> minutes, List<LocalDateTime> night) {
        if (night.size() < MIN_NIGHT_MINUTES) return;
        LocalDateTime start = night.get(0);
        LocalDateTime end = night.get(night.size() - 1);
        Day d = new Day();
        d.start = start;
        d.date = end.toLocalDate().toString();
        d.len = (int) Duration.between(start, end).toMinutes() + 1;
        d.heartAry = new int[d.len];
        d.breathAry = new int[d.len];
        d.stages = new int[d.len];

        int heartSum = 0, heartNum = 0, breathSum = 0, breathNum = 0;
        for (LocalDateTime t : night) {
            int[] m = minutes.get(t);
            if (m[0] > 0) {
                heartSum += m[0];
                heartNum++;
            }
            if (m[1] > 0) {
                breathSum += m[1];
                breathNum++;
            }
        }
        d.heart = heartNum == 0 ? 0 : heartSum / heartNum;
        d.breath = breathNum == 0 ? 0 : breathSum / breathNum;

        // Stages by the quiet run (minutes since the last movement or getting up): 0 awake (out
        // of bed, moving), 1 light (up to 10), 2 middle, 3 deep (over 20, heart at or below the
        // night's mean).
        int quiet = 0, firstSettled = -1, lastStatus = -1;
        int[] count = new int[4];
        for (int i = 0; i < d.len; i++) {
            int[] m = minutes.get(start.plusMinutes(i));
            int stage;
            if (m == null || m[2] == 5) {
                quiet = 0;
                stage = 0;
            } else {
                d.heartAry[i] = m[0];
                d.breathAry[i] = m[1];
                if (m[2] == 6) {
                    if (lastStatus != 6) d.turns++;
                    quiet = 0;
                    stage = 0;
                } else {
                    quiet++;
                    stage = quiet <= 10 ? 1 : (quiet <= 20 || m[0] > d.heart) ? 2 : 3;
                }
            }
            lastStatus = m == null ? -1 : m[2];
            if (stage >= 2 && firstSettled < 0) firstSettled = i - 10;
            d.stages[i] = stage;
            count[stage]++;
        }
        d.fallAsleep = firstSettled < 0 ? d.len : Math.max(0, firstSettled);
        for (int i = d.fallAsleep; i < d.len; i++) {
            if (d.stages[i] > 0) d.asleep++;
        }
        d.begin = Math.round(100f * count[1] / d.len);
        d.light = Math.round(100f * count[2] / d.len);
        d.deep = Math.round(100f * count[3] / d.len);
        d.wake = Math.max(0, 100 - d.begin - d.light - d.deep);

        int score = 100;
        if (d.asleep < 420) score -= Math.min(50, (420 - d.asleep) / 6);
        if (d.asleep > 600) score -= Math.min(20, (d.asleep - 600) / 10);
        if (d.deep < 20) score -= 20 - d.deep;
        if (d.wake > 5) score -= d.wake - 5;
        if (d.fallAsleep > 30) score -= Math.min(10, (d.fallAsleep - 30) / 3);
        if (d.turns > 30) score -= Math.min(10, (d.turns - 30) / 3);
        d.score = Math.max(1, Math.min(100, score));

        Day old = out.get(d.date);
        if (old == null || old.len < d.len) out.put(d.date, d);
    }

    static String wakeUpTime(Day d) {
        return d.start.plusMinutes(d.len).format(HM);
    }

    static boolean zh(String lang) {
        return "C".equals(lang) || "CT".equals(lang);
    }

    private static String t(String lang, String zh, String en) {
        return zh(lang) ? zh : en;
    }

    /** The day as the app's DataDayDto reads it, texts in lang ("C", "CT", "J", "E"). */
    static Map<String, Object> dayJson(Day d, String lang) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", d.date);
        m.put("sleepTime", d.start.format(HM));
        m.put("wakeUpTime", wakeUpTime(d));
        m.put("sleepLen", d.len);
        m.put("deepSleep", d.deep);
        m.put("lightSleep", d.light);
        m.put("beginSleep", d.begin);
        m.put("score", d.score);
        m.put("breath", d.breath);
        m.put("heart", d.heart);
        m.put("trunAllcnt", String.valueOf(d.turns));
        m.put("breathRateAry", d.breathAry);
        m.put("heartRateAry", d.heartAry);
        m.put("sleepStages", d.stages);
        // "0" marks a figure outside its good range (the app colours it)
        m.put("sleepLenStarV", d.fallAsleep > 30 ? "0" : "1");
        m.put("sleepLenV", d.asleep < 360 ? "0" : "1");
        m.put("deepSleepV", d.deep < 15 ? "0" : "1");
        m.put("heartRateV", d.heart < 50 || d.heart > 100 ? "0" : "1");
        m.put("breathRateV", d.breath < 12 || d.breath > 24 ? "0" : "1");

        StringBuilder advice = new StringBuilder();
        if (d.asleep < 360) advice.append(t(lang, "睡眠时间不足，建议提前上床，保证7小时以上的睡眠。",
                "You slept too little: go to bed earlier and aim for at least 7 hours. "));
        if (d.fallAsleep > 30) advice.append(t(lang, "入睡较慢，睡前一小时放下手机，保持卧室安静昏暗。",
                "You took long to fall asleep: put the phone away an hour before bed. "));
        if (d.deep < 15) advice.append(t(lang, "深睡比例偏低，白天适量运动有助于提高深睡。",
                "Little deep sleep: some exercise in the day helps. "));
        if (d.turns > 30) advice.append(t(lang, "夜间体动较多，检查床垫和室温是否舒适。",
                "You moved a lot: check the mattress and the room temperature. "));
        m.put("sleepSuggest", advice.toString().trim());

        Map<String, Object> s = new LinkedHashMap<>();
        int startHour = d.start.getHour();
        s.put("timeSuggest", startHour >= 20 && startHour < 23
                ? t(lang, "入睡时间合适，请继续保持。", "You went to bed at a good time; keep it up.")
                : t(lang, "建议在23点前入睡。", "Try to be asleep before 11 pm."));
        if (d.wake > 10) s.put("lifeSuggestc", t(lang, "夜间清醒较多，晚间避免饮用咖啡和浓茶。",
                "You were awake often: avoid coffee and strong tea in the evening."));
        if (d.deep < 20) s.put("sportSuggestc", t(lang, "每天坚持30分钟有氧运动，可提高深睡质量。",
                "Thirty minutes of exercise a day deepens sleep."));
        if (d.heart > 80) s.put("foodSuggestc", t(lang, "晚餐清淡，避免睡前进食过饱。",
                "Keep supper light and do not eat much before bed."));
        if (d.asleep < 420) s.put("beautySuggestc", t(lang, "睡眠不足影响皮肤修复，尽量在23点前入睡。",
                "Short sleep slows skin repair; sleep before 11 pm."));
        if (d.fallAsleep > 30) s.put("feelSuggestc", t(lang, "睡前做放松练习，缓解压力有助于入睡。",
                "Relax before bed; less stress helps you fall asleep."));
        s.put("sleepSuggestc", d.score >= 80 ? t(lang, "昨晚睡眠质量良好。", "You slept well last night.")
                : d.score >= 60 ? t(lang, "昨晚睡眠质量一般。", "Your sleep last night was fair.")
                : t(lang, "昨晚睡眠质量较差，请注意休息。", "You slept poorly last night; take some rest."));
        m.put("suggest", s);
        return m;
    }

    /** Week or month summary over the reports dated from..to (inclusive); null when there are none. */
    static Map<String, Object> summary(TreeMap<String, Day> reports, LocalDate from, LocalDate to, boolean withLens) {
        Map<String, Day> in = reports.subMap(from.toString(), true, to.toString(), true);
        if (in.isEmpty()) return null;
        Map<String, Object> scores = new LinkedHashMap<>();
        Map<String, Object> lens = new LinkedHashMap<>();
        int nigh = 0, lenSum = 0, scoreSum = 0;
        Day max = null, min = null;
        double startSum = 0, startSq = 0;
        for (Day d : in.values()) {
            scores.put(d.date, d.score);
            lens.put(d.date, d.len);
            if (d.score >= 80) nigh++;
            lenSum += d.len;
            scoreSum += d.score;
            if (max == null || d.len > max.len) max = d;
            if (min == null || d.len < min.len) min = d;
            // bedtime in minutes after noon, so nights around midnight compare
            double s = (d.start.toLocalTime().toSecondOfDay() / 60 + 12 * 60) % (24 * 60);
            startSum += s;
            startSq += s * s;
        }
        int n = in.size();
        double mean = startSum / n;
        double sd = Math.sqrt(Math.max(0, startSq / n - mean * mean));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("scores", scores);
        if (withLens) m.put("sleepLen", lens);
        m.put("nigh", nigh);
        m.put("sleepLenMax", max.len);
        m.put("dateMax", max.date);
        m.put("sleepLenMin", min.len);
        m.put("dateMin", min.date);
        m.put("sleepLenAve", lenSum / n);
        m.put("scoreAve", scoreSum / n);
        m.put("sleepSuggest", "");
        m.put("sleepLaw", sd <= 30 ? "0" : sd <= 60 ? "1" : "2"); // SleepLaw GOOD/NORMAL/BAD
        return m;
    }

    /** The day's plan (LingxingBean.healthSuggest), timed from the last night (or 23:00-07:00). */
    static Map<String, Object> lingxing(Day last, String lang) {
        int wake = 7 * 60, bed = 23 * 60;
        if (last != null) {
            wake = LocalTime.parse(wakeUpTime(last)).toSecondOfDay() / 60;
            bed = last.start.toLocalTime().toSecondOfDay() / 60;
            if (bed < 12 * 60) bed = 23 * 60 + 30; // fell asleep after midnight
        }
        wake = Math.max(5 * 60, Math.min(10 * 60, wake));
        bed = Math.max(21 * 60, Math.min(23 * 60 + 30, bed));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rctime", hm(wake) + "-" + hm(wake + 120));
        m.put("rcdescr", last == null
                ? t(lang, "起床后喝一杯温水，拉开窗帘接受光照。", "After getting up, drink a glass of warm water and let the daylight in.")
                : t(lang, "昨晚睡了" + last.asleep / 60 + "小时" + last.asleep % 60 + "分，得分" + last.score + "。起床后喝一杯温水，拉开窗帘接受光照。",
                "Last night you slept " + last.asleep / 60 + " h " + last.asleep % 60 + " min, score " + last.score + ". Drink some warm water and let the daylight in."));
        m.put("wjtime", hm(wake + 120) + "-13:00");
        m.put("wjdescr", t(lang, "午饭后小睡不超过30分钟。", "Keep an after-lunch nap under 30 minutes."));
        m.put("hdtime", "13:00-18:00");
        m.put("hddescr", last != null && last.deep < 20
                ? t(lang, "深睡偏少，下午做30分钟有氧运动。", "Deep sleep was short: do 30 minutes of exercise this afternoon.")
                : t(lang, "下午适量活动，保持精力。", "Stay active this afternoon."));
        m.put("wctime", "18:00-" + hm(bed - 60));
        m.put("wcdescr", t(lang, "晚餐清淡，睡前3小时不再进食。", "Eat a light supper, nothing in the last 3 hours before bed."));
        m.put("sqtime", hm(bed - 60) + "-" + hm(bed));
        m.put("sqdescr", t(lang, "放下手机，调暗灯光，准备入睡。", "Put the phone away and dim the lights."));
        m.put("smtime", hm(bed) + "-" + hm(wake));
        m.put("smdescr", t(lang, "现在是睡眠时间，祝你好梦。", "Time to sleep. Good night."));
        return m;
    }

    private static String hm(int minutes) {
        minutes = (minutes + 24 * 60) % (24 * 60);
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    /**
     * The sleep-scale result (GlanUserQuestionnaireInfo) from the answers as the app sends them
     * ("0".."3"; pages 18-20 multiple choices "0-2" where "3" is "none of these"; pages 22 and 23
     * free text typed for option B and C) and the user's height, weight, sex, age and name, texts in
     * lang. Five dimensions of 0..3 (higher is worse) over the question groups 0-3, 4-7, 8-11, 12-15,
     * 16-23.
     */
    static Map<String, Object> scale(String answers, String reportNo, String nickName, String gender,
                                     String age, String stature, String weight, String lang) {
        String[] a = answers.split(",", -1);
        double[] dim = new double[5];
        int[] num = new int[5];
        for (int i = 0; i < a.length; i++) {
            String v = a[i].trim();
            int score;
            if (i >= 18 && i <= 20) score = v.replaceAll("[^0-2]", "").length(); // options ticked besides "none"
            else if (v.matches("[0-3]")) score = Integer.parseInt(v);
            else score = i == 22 ? 1 : 2; // free text: the option that opened it
            int k = Math.min(4, i / 4);
            dim[k] += score;
            num[k]++;
        }
        double total = 0;
        String[] names = {"sleepQuality", "sleepDownTime", "sleepContinuity", "sleepEfficiency", "sleepChaos"};
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("reportNo", reportNo);
        m.put("gender", gender);
        m.put("nickName", nickName);
        m.put("age", age);
        double h = number(stature) / 100, w = number(weight);
        double bmi = h > 0 ? Math.round(w / (h * h) * 10) / 10.0 : 0;
        m.put("bmi", String.valueOf(bmi));
        m.put("bmiText", bmi == 0 ? "" : bmi < 18.5 ? t(lang, "偏瘦", "Underweight") : bmi < 24 ? t(lang, "正常", "Normal")
                : bmi < 28 ? t(lang, "偏胖", "Overweight") : t(lang, "肥胖", "Obese"));
        StringBuilder solution = new StringBuilder();
        String[] tips = {t(lang, "保持规律作息，每天同一时间起床。", "Keep regular hours and get up at the same time every day."),
                t(lang, "睡前一小时远离手机和电脑，做放松练习。", "Put the phone and computer away an hour before bed and relax."),
                t(lang, "卧室保持安静、黑暗和凉爽，夜间少饮水。", "Keep the bedroom quiet, dark and cool, and drink less at night."),
                t(lang, "只在困倦时上床，醒来后不要长时间躺在床上。", "Go to bed only when sleepy and do not lie awake in bed for long."),
                t(lang, "减少咖啡、酒精摄入，白天适量运动。", "Drink less coffee and alcohol, and exercise during the day.")};
        for (int k = 0; k < 5; k++) {
            double v = num[k] == 0 ? 0 : Math.round(dim[k] / num[k] * 10) / 10.0;
            total += v;
            m.put(names[k], String.valueOf(v));
            if (v >= 1) solution.append(solution.length() > 0 ? "*" : "").append(tips[k]);
        }
        int fitness = (int) Math.round(100 - total / 15 * 100);
        m.put("conclusion", fitness >= 80 ? t(lang, "你的睡眠状况良好，请继续保持。", "Your sleep is in good shape; keep it up.")
                : fitness >= 60 ? t(lang, "你的睡眠存在轻度问题，注意调整作息。", "Your sleep has mild problems; adjust your daily routine.")
                : fitness >= 40 ? t(lang, "你的睡眠存在中度问题，建议按方案改善。", "Your sleep has moderate problems; follow the plan to improve it.")
                : t(lang, "你的睡眠问题较重，建议咨询医生。", "Your sleep problems are serious; please see a doctor."));
        m.put("solution", solution.length() > 0 ? solution.toString() : tips[0]);
        m.put("fitness", fitness);
        m.put("answers", answers);
        return m;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
