/*
 * Carries one day's sleep report as plain fields with getters and setters: times and dates as
 * strings, durations, score and rates as ints, three int arrays, several display strings and a
 * nested SuggestBean of advice texts. The class and its nested bean implement Serializable, so a
 * whole report, including its arrays and bean, can be written through Java serialization or passed
 * where a Serializable is required. Nothing is computed or validated; every value is whatever the
 * setter last stored, with ints defaulting to 0 and objects to null.
 */
package com.talviren.sleepdetector.httplib.dto;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 睡眠报告_日
 *
 */
public class DataDayDto implements Serializable {

	/**
	 * Fixed so that serialized reports stay readable after compatible field changes; changing it
	 * makes previously serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2925829332162803221L;
	
	/**
	 * Held as text; no date format is parsed or checked here.
	 */
	private String date;
	private String sleepTime;
	private String wakeUpTime;
	/**
	 * The int fields are stored exactly as given; no ranges or units are enforced.
	 */
	private int sleepLen;
	private int deepSleep;
	private int lightSleep;
	private int beginSleep;
	private int score;
	private int breath;
	private int heart;
	private String trunAllcnt;

	private int[] breathRateAry;	//呼吸率
	private int[] heartRateAry;		//心率
	private int[] sleepStages;		//睡眠分期
	
	private String sleepLenStarV;
	private String sleepLenV;
	private String deepSleepV;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Declared between accessors; their position in the class changes nothing at runtime or in
	 * serialization.
	 */
	private String heartRateV;
	private String breathRateV;

	/**
	 * sleepSuggest and suggest are independent: a plain string and a structured bean, either of
	 * which may be null.
	 */
	private String sleepSuggest;
	/**
	 * Must remain a Serializable type, since a non-transient field of a non-serializable type
	 * would make writing a DataDayDto throw NotSerializableException.
	 */
	private SuggestBean suggest;

	public String getHeartRateV() {
		return heartRateV;
	}

	public void setHeartRateV(String heartRateV) {
		this.heartRateV = heartRateV;
	}

	public String getBreathRateV() {
		return breathRateV;
	}

	public void setBreathRateV(String breathRateV) {
		this.breathRateV = breathRateV;
	}

	public String getSleepLenStarV() {
		return sleepLenStarV;
	}

	public void setSleepLenStarV(String sleepLenStarV) {
		this.sleepLenStarV = sleepLenStarV;
	}

	public String getSleepLenV() {
		return sleepLenV;
	}

	public void setSleepLenV(String sleepLenV) {
		this.sleepLenV = sleepLenV;
	}

	public String getDeepSleepV() {
		return deepSleepV;
	}

	public void setDeepSleepV(String deepSleepV) {
		this.deepSleepV = deepSleepV;
	}


	public String getTrunAllcnt() {
		return trunAllcnt;
	}

	public void setTrunAllcnt(String trunAllcnt) {
		this.trunAllcnt = trunAllcnt;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getWakeUpTime() {
		return wakeUpTime;
	}

	public void setWakeUpTime(String wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}

	public int getSleepLen() {
		return sleepLen;
	}

	public void setSleepLen(int sleepLen) {
		this.sleepLen = sleepLen;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public int getBeginSleep() {
		return beginSleep;
	}

	public void setBeginSleep(int beginSleep) {
		this.beginSleep = beginSleep;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getBreath() {
		return breath;
	}

	public void setBreath(int breath) {
		this.breath = breath;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public int[] getBreathRateAry() {
		return breathRateAry;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show through
	 * getBreathRateAry; the other two array setters behave the same way.
	 */
	public void setBreathRateAry(int[] breathRateAry) {
		this.breathRateAry = breathRateAry;
	}

	public int[] getHeartRateAry() {
		return heartRateAry;
	}

	public void setHeartRateAry(int[] heartRateAry) {
		this.heartRateAry = heartRateAry;
	}

	public int[] getSleepStages() {
		return sleepStages;
	}

	public void setSleepStages(int[] sleepStages) {
		this.sleepStages = sleepStages;
	}

	public String getSleepSuggest() {
		return sleepSuggest;
	}

	public void setSleepSuggest(String sleepSuggest) {
		this.sleepSuggest = sleepSuggest;
	}

	public SuggestBean getSuggest() {
		return suggest;
	}

	public void setSuggest(SuggestBean suggest) {
		this.suggest = suggest;
	}

	@Override
	public String toString() {
		// Covers only the times, sleep figures, rates and arrays; date, trunAllcnt, the V strings
		// and both suggestion fields are left out. Arrays.toString prints "null" for an unset
		// array.
		return "DataDayDto [sleepTime=" + sleepTime + ", wakeUpTime="
				+ wakeUpTime + ", sleepLen=" + sleepLen + ", deepSleep="
				+ deepSleep + ", lightSleep=" + lightSleep + ", beginSleep="
				+ beginSleep + ", score=" + score + ", breath=" + breath
				+ ", heart=" + heart + ", sleepStages="
				+ Arrays.toString(sleepStages) + ", breathRateAry="
				+ Arrays.toString(breathRateAry) + ", heartRateAry="
				+ Arrays.toString(heartRateAry) + "]";
	}

	/**
	 * Static accessor for the constant; it plays no part in serialization itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Holds advice strings in two separate sets of fields, one whose names end in c and one
	 * without, plus timeSuggest, each with its own accessor pair. It declares no serialVersionUID,
	 * so the JVM derives one from the class structure and any member change alters it.
	 */
	public static class SuggestBean implements Serializable{

		private String timeSuggest;
		private String beautySuggestc;
		private String feelSuggestc;
		private String foodSuggestc;
		private String lifeSuggestc;
		private String sleepSuggestc;
		private String sportSuggestc;
		public String getTimeSuggest() {
			return timeSuggest;
		}

		public void setTimeSuggest(String timeSuggest) {
			this.timeSuggest = timeSuggest;
		}

		public String getBeautySuggestc() {
			return beautySuggestc;
		}

		public void setBeautySuggestc(String beautySuggestc) {
			this.beautySuggestc = beautySuggestc;
		}
		public String getFeelSuggestc() {
			return feelSuggestc;
		}

		public void setFeelSuggestc(String feelSuggestc) {
			this.feelSuggestc = feelSuggestc;
		}

		public String getFoodSuggestc() {
			return foodSuggestc;
		}

		public void setFoodSuggestc(String foodSuggestc) {
			this.foodSuggestc = foodSuggestc;
		}

		public String getLifeSuggestc() {
			return lifeSuggestc;
		}

		public void setLifeSuggestc(String lifeSuggestc) {
			this.lifeSuggestc = lifeSuggestc;
		}

		public String getSleepSuggestc() {
			return sleepSuggestc;
		}

		public void setSleepSuggestc(String sleepSuggestc) {
			this.sleepSuggestc = sleepSuggestc;
		}

		public String getSportSuggestc() {
			return sportSuggestc;
		}

		public void setSportSuggestc(String sportSuggestc) {
			this.sportSuggestc = sportSuggestc;
		}

			/**
			 * This second set is separate storage: setting beautySuggest leaves beautySuggestc
			 * untouched, and the reverse.
			 */
			private String beautySuggest;
			private String feelSuggest;
			private String foodSuggest;
			private String lifeSuggest;
			private String sleepSuggest;
			private String sportSuggest;
				
			public String getBeautySuggest() {
				return beautySuggest;
			}

			public void setBeautySuggest(String beautySuggest) {
				this.beautySuggest = beautySuggest;
			}
			
			public String getFeelSuggest() {
				return feelSuggest;
			}

			public void setFeelSuggest(String feelSuggest) {
				this.feelSuggest = feelSuggest;
			}
			
			public String getFoodSuggest() {
				return foodSuggest;
			}

			public void setFoodSuggest(String foodSuggest) {
				this.foodSuggest = foodSuggest;
			}
			
			public String getLifeSuggest() {
				return lifeSuggest;
			}

			public void setLifeSuggest(String lifeSuggest) {
				this.lifeSuggest = lifeSuggest;
			}
			
			public String getSleepSuggest() {
				return sleepSuggest;
			}

			public void setSleepSuggest(String sleepSuggest) {
				this.sleepSuggest = sleepSuggest;
			}
			
			public String getSportSuggest() {
				return sportSuggest;
			}

			public void setSportSuggest(String sportSuggest) {
				this.sportSuggest = sportSuggest;
			}

		@Override
		public String toString() {
			// Prints only the six fields without the c suffix; timeSuggest and the c variants are
			// omitted.
			return "SuggestBean [beautySuggest=" + beautySuggest + ", feelSuggest="
					+ feelSuggest + ", foodSuggest=" + foodSuggest
					+ ", lifeSuggest=" + lifeSuggest + ", sleepSuggest="
					+ sleepSuggest + ", sportSuggest=" + sportSuggest + "]";
		}


	
	}

}
