/*
 * Keeps the in-memory state of a stamp grid of 29 rows by 10 columns and a short list of recent
 * stamps, mirrors changes into AppPrefs, and draws new stamps at random. load() must run first: it
 * creates every Cell from stored flags and timestamps, with columns 0 to 2 stamped by default, and
 * reads twelve history slots from stored keys. Draws go through pickNextStamp, which rolls a
 * weighted cell and falls back to a uniform pick among unstamped cells. That fallback is driven by
 * a miss counter kept in AppPrefs. getReadyStamps instead stamps cells whose stored timestamp has
 * aged past a random delay, and setStamped and recordHistory write each change back through
 * AppPrefs.
 */
package org.garvivo.android.kinnikustamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.kinnikustamp.i.AppUtils;

public class StampManager {
	
	/**
	 * Callers share the instance created in the static field below; a new object has null cells
	 * and an empty history until its own load() runs.
	 */
	protected StampManager() {
	}

	/**
	 * Created when the class initializes, so getInstance needs no lazy check and the reference is
	 * never reassigned in this class.
	 */
	private static StampManager instance = new StampManager();
	
	/**
	 * One default per column, passed by load() as the fallback to AppPrefs.getStamped; its three
	 * true entries across 29 rows make the 87 cells that getAdjustedStampCount subtracts.
	 */
	private static final boolean[] columnDefaults = new boolean[] {
		true, true, true, false, false, 
		false, false, false, false, false, 
	};
	
	/**
	 * Indexed [row][col]. Java fills the array with null references, so isStamped, setStamped and
	 * the scans throw NullPointerException until load() has created each Cell.
	 */
	private Cell[][] cells = new Cell[29][10];
	/**
	 * Holds Stamp entries or null placeholders with the newest at index 0. load() appends twelve
	 * slots, and recordHistory removes one entry before inserting one, so the size stays fixed.
	 */
	private List<Stamp> history = new ArrayList<Stamp>();
	
	/**
	 * Non-static inner class, so each instance belongs to a StampManager; every constructor call
	 * here puts the grid row in creator and the column in stamp. It defines no equals, so
	 * recordHistory and indexOfStamp compare the two fields directly.
	 */
	public class Stamp {
		public int creator = 0;
		public int stamp = 0;
		
		public Stamp(int creator, int stamp) {
			this.creator = creator;
			this.stamp = stamp;
		}
	}
	
	/**
	 * Per-cell state: the stamped flag mirrors AppPrefs through setStamped, and timestamp is only
	 * set from AppPrefs in load(); getReadyStamps treats a zero timestamp as having nothing
	 * pending.
	 */
	private static class Cell {
		public boolean stamped = false;
		public long timestamp = 0;
	}
	
	/**
	 * Drawable IDs indexed [row][col] with the same 29 by 10 shape as cells, so a Stamp's creator
	 * and stamp fields can index an image directly.
	 */
	public static final int[][] stampImages = {
		{ 
		R.drawable.img_stamp_01_01, R.drawable.img_stamp_01_02, R.drawable.img_stamp_01_03, R.drawable.img_stamp_01_04, R.drawable.img_stamp_01_05,
		R.drawable.img_stamp_01_06, R.drawable.img_stamp_01_07, R.drawable.img_stamp_01_08, R.drawable.img_stamp_01_09, R.drawable.img_stamp_01_10,
		},
		
		{
		R.drawable.img_stamp_02_01, R.drawable.img_stamp_02_02, R.drawable.img_stamp_02_03, R.drawable.img_stamp_02_04, R.drawable.img_stamp_02_05,
		R.drawable.img_stamp_02_06, R.drawable.img_stamp_02_07, R.drawable.img_stamp_02_08, R.drawable.img_stamp_02_09, R.drawable.img_stamp_02_10,
		},
		
		{
		R.drawable.img_stamp_03_01, R.drawable.img_stamp_03_02, R.drawable.img_stamp_03_03, R.drawable.img_stamp_03_04, R.drawable.img_stamp_03_05,
		R.drawable.img_stamp_03_06, R.drawable.img_stamp_03_07, R.drawable.img_stamp_03_08, R.drawable.img_stamp_03_09, R.drawable.img_stamp_03_10,
		},
		
		{
		R.drawable.img_stamp_04_01, R.drawable.img_stamp_04_02, R.drawable.img_stamp_04_03, R.drawable.img_stamp_04_04, R.drawable.img_stamp_04_05,
		R.drawable.img_stamp_04_06, R.drawable.img_stamp_04_07, R.drawable.img_stamp_04_08, R.drawable.img_stamp_04_09, R.drawable.img_stamp_04_10,
		},
		
		{
		R.drawable.img_stamp_05_01, R.drawable.img_stamp_05_02, R.drawable.img_stamp_05_03, R.drawable.img_stamp_05_04, R.drawable.img_stamp_05_05,
		R.drawable.img_stamp_05_06, R.drawable.img_stamp_05_07, R.drawable.img_stamp_05_08, R.drawable.img_stamp_05_09, R.drawable.img_stamp_05_10,
		},
		
		{
		R.drawable.img_stamp_06_01, R.drawable.img_stamp_06_02, R.drawable.img_stamp_06_03, R.drawable.img_stamp_06_04, R.drawable.img_stamp_06_05,
		R.drawable.img_stamp_06_06, R.drawable.img_stamp_06_07, R.drawable.img_stamp_06_08, R.drawable.img_stamp_06_09, R.drawable.img_stamp_06_10,			
		},
		
		{
		R.drawable.img_stamp_07_01, R.drawable.img_stamp_07_02, R.drawable.img_stamp_07_03, R.drawable.img_stamp_07_04, R.drawable.img_stamp_07_05,
		R.drawable.img_stamp_07_06, R.drawable.img_stamp_07_07, R.drawable.img_stamp_07_08, R.drawable.img_stamp_07_09, R.drawable.img_stamp_07_10,
		},
		
		{
		R.drawable.img_stamp_08_01, R.drawable.img_stamp_08_02, R.drawable.img_stamp_08_03, R.drawable.img_stamp_08_04, R.drawable.img_stamp_08_05,
		R.drawable.img_stamp_08_06, R.drawable.img_stamp_08_07, R.drawable.img_stamp_08_08, R.drawable.img_stamp_08_09, R.drawable.img_stamp_08_10,
		},
		
		{
		R.drawable.img_stamp_09_01, R.drawable.img_stamp_09_02, R.drawable.img_stamp_09_03, R.drawable.img_stamp_09_04, R.drawable.img_stamp_09_05,
		R.drawable.img_stamp_09_06, R.drawable.img_stamp_09_07, R.drawable.img_stamp_09_08, R.drawable.img_stamp_09_09, R.drawable.img_stamp_09_10,
		},
		
		{
		R.drawable.img_stamp_10_01, R.drawable.img_stamp_10_02, R.drawable.img_stamp_10_03, R.drawable.img_stamp_10_04, R.drawable.img_stamp_10_05,
		R.drawable.img_stamp_10_06, R.drawable.img_stamp_10_07, R.drawable.img_stamp_10_08, R.drawable.img_stamp_10_09, R.drawable.img_stamp_10_10,
		},
		
		{
		R.drawable.img_stamp_11_01, R.drawable.img_stamp_11_02, R.drawable.img_stamp_11_03, R.drawable.img_stamp_11_04, R.drawable.img_stamp_11_05,
		R.drawable.img_stamp_11_06, R.drawable.img_stamp_11_07, R.drawable.img_stamp_11_08, R.drawable.img_stamp_11_09, R.drawable.img_stamp_11_10,
		},
		
		{
		R.drawable.img_stamp_12_01, R.drawable.img_stamp_12_02, R.drawable.img_stamp_12_03, R.drawable.img_stamp_12_04, R.drawable.img_stamp_12_05,
		R.drawable.img_stamp_12_06, R.drawable.img_stamp_12_07, R.drawable.img_stamp_12_08, R.drawable.img_stamp_12_09, R.drawable.img_stamp_12_10,
		},
		
		{
		R.drawable.img_stamp_13_01, R.drawable.img_stamp_13_02, R.drawable.img_stamp_13_03, R.drawable.img_stamp_13_04, R.drawable.img_stamp_13_05,
		R.drawable.img_stamp_13_06, R.drawable.img_stamp_13_07, R.drawable.img_stamp_13_08, R.drawable.img_stamp_13_09, R.drawable.img_stamp_13_10,
		},
		
		{
		R.drawable.img_stamp_14_01, R.drawable.img_stamp_14_02, R.drawable.img_stamp_14_03, R.drawable.img_stamp_14_04, R.drawable.img_stamp_14_05,
		R.drawable.img_stamp_14_06, R.drawable.img_stamp_14_07, R.drawable.img_stamp_14_08, R.drawable.img_stamp_14_09, R.drawable.img_stamp_14_10,
		},
		
		{
		R.drawable.img_stamp_15_01, R.drawable.img_stamp_15_02, R.drawable.img_stamp_15_03, R.drawable.img_stamp_15_04, R.drawable.img_stamp_15_05,
		R.drawable.img_stamp_15_06, R.drawable.img_stamp_15_07, R.drawable.img_stamp_15_08, R.drawable.img_stamp_15_09, R.drawable.img_stamp_15_10,
		},
		
		{
		R.drawable.img_stamp_16_01, R.drawable.img_stamp_16_02, R.drawable.img_stamp_16_03, R.drawable.img_stamp_16_04, R.drawable.img_stamp_16_05,
		R.drawable.img_stamp_16_06, R.drawable.img_stamp_16_07, R.drawable.img_stamp_16_08, R.drawable.img_stamp_16_09, R.drawable.img_stamp_16_10,
		},
		
		{
		R.drawable.img_stamp_17_01, R.drawable.img_stamp_17_02, R.drawable.img_stamp_17_03, R.drawable.img_stamp_17_04, R.drawable.img_stamp_17_05,
		R.drawable.img_stamp_17_06, R.drawable.img_stamp_17_07, R.drawable.img_stamp_17_08, R.drawable.img_stamp_17_09, R.drawable.img_stamp_17_10,
		},
		
		{
		R.drawable.img_stamp_18_01, R.drawable.img_stamp_18_02, R.drawable.img_stamp_18_03, R.drawable.img_stamp_18_04, R.drawable.img_stamp_18_05,
		R.drawable.img_stamp_18_06, R.drawable.img_stamp_18_07, R.drawable.img_stamp_18_08, R.drawable.img_stamp_18_09, R.drawable.img_stamp_18_10,
		},
		
		{
		R.drawable.img_stamp_19_01, R.drawable.img_stamp_19_02, R.drawable.img_stamp_19_03, R.drawable.img_stamp_19_04, R.drawable.img_stamp_19_05,
		R.drawable.img_stamp_19_06, R.drawable.img_stamp_19_07, R.drawable.img_stamp_19_08, R.drawable.img_stamp_19_09, R.drawable.img_stamp_19_10,
		},
		
		{
		R.drawable.img_stamp_20_01, R.drawable.img_stamp_20_02, R.drawable.img_stamp_20_03, R.drawable.img_stamp_20_04, R.drawable.img_stamp_20_05,
		R.drawable.img_stamp_20_06, R.drawable.img_stamp_20_07, R.drawable.img_stamp_20_08, R.drawable.img_stamp_20_09, R.drawable.img_stamp_20_10,
		},
		
		{
		R.drawable.img_stamp_21_01, R.drawable.img_stamp_21_02, R.drawable.img_stamp_21_03, R.drawable.img_stamp_21_04, R.drawable.img_stamp_21_05,
		R.drawable.img_stamp_21_06, R.drawable.img_stamp_21_07, R.drawable.img_stamp_21_08, R.drawable.img_stamp_21_09, R.drawable.img_stamp_21_10,
		},
		
		{
		R.drawable.img_stamp_22_01, R.drawable.img_stamp_22_02, R.drawable.img_stamp_22_03, R.drawable.img_stamp_22_04, R.drawable.img_stamp_22_05,
		R.drawable.img_stamp_22_06, R.drawable.img_stamp_22_07, R.drawable.img_stamp_22_08, R.drawable.img_stamp_22_09, R.drawable.img_stamp_22_10,
		},
		
		{
		R.drawable.img_stamp_23_01, R.drawable.img_stamp_23_02, R.drawable.img_stamp_23_03, R.drawable.img_stamp_23_04, R.drawable.img_stamp_23_05,
		R.drawable.img_stamp_23_06, R.drawable.img_stamp_23_07, R.drawable.img_stamp_23_08, R.drawable.img_stamp_23_09, R.drawable.img_stamp_23_10,
		},
		
		{
		R.drawable.img_stamp_24_01, R.drawable.img_stamp_24_02, R.drawable.img_stamp_24_03, R.drawable.img_stamp_24_04, R.drawable.img_stamp_24_05,
		R.drawable.img_stamp_24_06, R.drawable.img_stamp_24_07, R.drawable.img_stamp_24_08, R.drawable.img_stamp_24_09, R.drawable.img_stamp_24_10,
		},
		
		{
		R.drawable.img_stamp_25_01, R.drawable.img_stamp_25_02, R.drawable.img_stamp_25_03, R.drawable.img_stamp_25_04, R.drawable.img_stamp_25_05,
		R.drawable.img_stamp_25_06, R.drawable.img_stamp_25_07, R.drawable.img_stamp_25_08, R.drawable.img_stamp_25_09, R.drawable.img_stamp_25_10,
		},
		
		{
		R.drawable.img_stamp_26_01, R.drawable.img_stamp_26_02, R.drawable.img_stamp_26_03, R.drawable.img_stamp_26_04, R.drawable.img_stamp_26_05,
		R.drawable.img_stamp_26_06, R.drawable.img_stamp_26_07, R.drawable.img_stamp_26_08, R.drawable.img_stamp_26_09, R.drawable.img_stamp_26_10,
		},
		
		{
		R.drawable.img_stamp_27_01, R.drawable.img_stamp_27_02, R.drawable.img_stamp_27_03, R.drawable.img_stamp_27_04, R.drawable.img_stamp_27_05,
		R.drawable.img_stamp_27_06, R.drawable.img_stamp_27_07, R.drawable.img_stamp_27_08, R.drawable.img_stamp_27_09, R.drawable.img_stamp_27_10,
		},
		
		{
		R.drawable.img_stamp_28_01, R.drawable.img_stamp_28_02, R.drawable.img_stamp_28_03, R.drawable.img_stamp_28_04, R.drawable.img_stamp_28_05,
		R.drawable.img_stamp_28_06, R.drawable.img_stamp_28_07, R.drawable.img_stamp_28_08, R.drawable.img_stamp_28_09, R.drawable.img_stamp_28_10,
		},
		
		{
		R.drawable.img_stamp_29_01, R.drawable.img_stamp_29_02, R.drawable.img_stamp_29_03, R.drawable.img_stamp_29_04, R.drawable.img_stamp_29_05,
		R.drawable.img_stamp_29_06, R.drawable.img_stamp_29_07, R.drawable.img_stamp_29_08, R.drawable.img_stamp_29_09, R.drawable.img_stamp_29_10,
		},
	};
	
	/**
	 * 29 rows of two drawable IDs that line up by index with appLinks; rows 0, 4, 8, 12, 17, 21
	 * and 25 start with a line image and match the rows of appLinks whose first entry is a numeric
	 * string.
	 */
	public static final int[][] adImages = {
		{R.drawable.img_line_01,		R.drawable.img_app_ad_01},
		
		{R.drawable.img_app_ad_02,	R.drawable.img_app_ad_03},
		{R.drawable.img_app_ad_04,	R.drawable.img_app_ad_05},
		{R.drawable.img_app_ad_06,	R.drawable.img_app_ad_07},

		{R.drawable.img_line_02,	    	R.drawable.img_app_ad_08},
		
		{R.drawable.img_app_ad_09,	R.drawable.img_app_ad_10},
		{R.drawable.img_app_ad_11,	R.drawable.img_app_ad_12},
		{R.drawable.img_app_ad_13,	R.drawable.img_app_ad_14},
		
		{R.drawable.img_line_03,		R.drawable.img_app_ad_15},

		{R.drawable.img_app_ad_16,	R.drawable.img_app_ad_17},
		{R.drawable.img_app_ad_18,	R.drawable.img_app_ad_19},
		{R.drawable.img_app_ad_20,	R.drawable.img_app_ad_21},
		
		{R.drawable.img_line_04, 		R.drawable.img_app_ad_22},
		
		{R.drawable.img_app_ad_23,	R.drawable.img_app_ad_24},
		{R.drawable.img_app_ad_25,	R.drawable.img_app_ad_26},
		{R.drawable.img_app_ad_27,	R.drawable.img_app_ad_28},		
		{R.drawable.img_app_ad_29,	R.drawable.img_app_ad_30},
		
		{R.drawable.img_line_05,		R.drawable.img_app_ad_31},
		
		{R.drawable.img_app_ad_32,	R.drawable.img_app_ad_33},
		{R.drawable.img_app_ad_34,	R.drawable.img_app_ad_35},
		{R.drawable.img_app_ad_36,	R.drawable.img_app_ad_37},		
		
		{R.drawable.img_line_06,		R.drawable.img_app_ad_38},
		
		{R.drawable.img_app_ad_39,	R.drawable.img_app_ad_40},
		{R.drawable.img_app_ad_41,	R.drawable.img_app_ad_42},
		{R.drawable.img_app_ad_43,	R.drawable.img_app_ad_44},
		
		{R.drawable.img_line_07,		R.drawable.img_app_ad_45},
		
		{R.drawable.img_app_ad_46,	R.drawable.img_app_ad_47},
		{R.drawable.img_app_ad_48,	R.drawable.img_app_ad_49},
		{R.drawable.img_app_ad_50,	R.drawable.img_app_ad_51},		
	};
	
	/**
	 * 29 rows of two strings, one for each image in the same position of adImages. Most entries
	 * are package names; the first column of rows 0, 4, 8, 12, 17, 21 and 25 holds a numeric
	 * string, and row 0's second column holds a web address.
	 */
	public static final String[][] appLinks = {
		{"3902677"							, "https://twitter.com/ExampleStudio"},
		
		{"org.garvivo.android.catbattery"		, "org.garvivo.android.catphotomemo"},
		{"org.garvivo.android.catwhatif"		, "org.garvivo.android.simplememo"},
		{"org.garvivo.android.omoshirobattery"	, "org.garvivo.android.catphotowallpaper"},
		
		{"3621609"		, "org.garvivo.ninebonz.android.nyankogacha"},
		{"org.garvivo.android.nukegewallpaper"	, "org.garvivo.android.sunaowallpaper"},
		
		{"org.garvivo.android.animallifememo"	, "org.garvivo.android.sunaobattery"},
		{"org.garvivo.android.pesonewwallpaper"	, "com.ninebonz.pesogingacha"},
		{"5122658"		, "org.garvivo.ninebonz.android.mochipangacha"},
		
		{"org.garvivo.android.mochipanwallpaper"	, "org.garvivo.android.shirokumadaysmemo"},
		{"org.garvivo.android.sodawallpaper"	, "org.garvivo.android.yeastkenmemo"},
		{"org.garvivo.android.ramenwallpaper"	, "org.garvivo.android.jamesbattery"},
		
		{"7087436"		, "org.garvivo.android.kukankingyowallpaper"},
		{"org.garvivo.android.yeastkenwallpaper"	, "org.garvivo.android.yeastkenbattery"},
		{"org.garvivo.android.catphotoqrcode"	, "org.garvivo.android.nukegememo"},
		
		{"org.garvivo.android.sizenwallpaper"  	, "org.garvivo.android.alicewallpaper"},
		{"org.garvivo.android.mitarashicatbattery"	, "org.garvivo.android.mitarashicatmemo"},
		{"10086226"		, "org.garvivo.android.dogphotoanalogclock"},
	
		{"org.garvivo.android.simplenewmemo"		, "org.garvivo.android.yeastkennewmemo"},
		{"org.garvivo.android.nukegenewmemo"		, "org.garvivo.android.shirokumadayswallpaper"},
		{"org.garvivo.android.dognewmemo"			, "org.garvivo.android.sumonewmemo"},
	
		{"10089820"		, "org.garvivo.android.mochipananalogclock"},
		{"org.garvivo.android.flowerykissanalogclock"	, "org.garvivo.android.animallifebattery"},
		{"org.garvivo.android.charamakinewmemo"		, "org.garvivo.android.kaiunwallpaper"},		
	
		{"org.garvivo.android.flowerykissnewmemo"		, "org.garvivo.android.flowerwallpaper"},
		{"17630677"		, "org.garvivo.android.shibachinbattery"},
		{"org.garvivo.android.shibachinmemo"			, "org.garvivo.android.pesodigitalclock"},
	
		{"org.garvivo.android.poupelleanalogclock"		, "org.garvivo.android.yeastkendigitalclock"},
		{"org.garvivo.android.yeastkenanalogclock"		, "org.garvivo.android.linestampcreators"},
		
	};
	
	/**
	 * Builds an inner Stamp with row as creator and col as stamp; nothing checks the range, so an
	 * out-of-range pair only fails later when used to index cells or stampImages.
	 */
	public Stamp newStamp(int row, int col) {
		return new Stamp(row, col);
	}

	/**
	 * row must be 0 to 28; returns fresh Stamps for that row's stamped cells in ascending column
	 * order, or an empty list if none are stamped.
	 */
	public List<Stamp> getStampedInRow(int row) {
		
		List<Stamp> stampedList = new ArrayList<Stamp>();
		
		for (int col=0; col<10; col++) {
			if (isStamped(row, col)) {
				stampedList.add(newStamp(row, col));
			}
		}
		
		return stampedList;
	}
	
	/**
	 * Row-major scan, so the list is ordered by row and then column; each call builds new Stamp
	 * objects rather than reusing history entries.
	 */
	public List<Stamp> getStampedList() {
		
		List<Stamp> stampedList = new ArrayList<Stamp>();
		
		for (int row=0; row<29; row++) {
			for (int col=0; col<10; col++) {
				if (isStamped(row, col)) {
					stampedList.add(newStamp(row, col));
				}
			}
		}
		
		return stampedList;
	}
	
	/**
	 * Counts stamped cells over all 290 cells via isStamped; gives the same result as
	 * countAllStamped.
	 */
	public int getStampedCount() {
		
		int stamped = 0;
		
		for (int i=0; i<29; i++) {
			for (int j=0; j<10; j++) {
				if (isStamped(i, j)) {
					stamped++;
				}
			}
		}
		
		return stamped;
	}
	
	/**
	 * Private duplicate of getStampedCount, used by getProgressRatio and getProgressPercent.
	 */
	private int countAllStamped() {
		
		int count = 0;
		
		for (int i=0; i<29; i++) {
			for (int j=0; j<10; j++) {
				if (isStamped(i, j)) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	public int getAdjustedStampCount() {
		int count = getStampedCount();
		// With every default cell still stamped and nothing else, this gives 87 - 87 = 0, and each
		// further stamp adds one. If setStamped has cleared default cells, the result can go below
		// zero.
		return (count - 87);
	}
	
	/**
	 * Returns ascending column indices of the unstamped cells in row; for a row still at its
	 * defaults and nothing else stamped, that is 3 through 9.
	 */
	public List<Integer> getUnstampedColumns(int row) {
		
		List<Integer> columns = new ArrayList<Integer>();
		for (int i=0; i <10; i++) {
			if (!isStamped(row, i)) {
				columns.add(i);
			}
		}
		
		return columns;
	}
	
	/**
	 * Returns four distinct unstamped cells in random order, or null when fewer than four remain,
	 * so a caller never gets a short list.
	 */
	public List<Stamp> getRandomChoices() {
		
		List<Stamp> unstamped = new ArrayList<Stamp>();
		
		for (int row=0; row < 29; row++) {
			for (int col=0; col < 10; col++) {
				if (!isStamped(row, col)) {
					unstamped.add(newStamp(row, col));
				}
			}
		}
		// For example, with three unstamped cells left the method returns null instead of those
		// three.
		if (unstamped.size() < 4) {
			return null;
		}
		
		// Shuffling the whole list and taking the first four gives every set of four unstamped
		// cells the same chance.
		Collections.shuffle(unstamped);
		
		List<Stamp> choices = new ArrayList<Stamp>();
		choices.add(unstamped.get(0));
		choices.add(unstamped.get(1));
		choices.add(unstamped.get(2));
		choices.add(unstamped.get(3));
		
		return choices;
	}
	
	// Rolls a weighted draw; rolls above the last bucket yield null.
	private Stamp randomStamp() {
	
		// Math.random() is in [0, 1), so ratio is an integer from 0 to 2329. The first branch
		// covers 0 to 10, eleven values, and every later branch covers ten. There are 29 rows
		// times columns 3 to 9, giving 203 buckets ending at 2030. The 299 values from 2031 to
		// 2329, about 12.8% of draws, reach the null at the end. Example: ratio 415 passes the 410
		// test and stops at 420, giving row 5, column 9.
		int ratio = (int)(Math.random() * 2330);

		// No branch yields columns 0 to 2, the columns that columnDefaults marks stamped, so those
		// cells can only come back through pickRandomUnstamped or getRandomChoices.
		if (ratio <= 10) {
			return newStamp(0, 3);
		} else if (ratio <= 20) {
			return newStamp(0, 4);
		} else if (ratio <= 30) {
			return newStamp(0, 5);
		} else if (ratio <= 40) {
			return newStamp(0, 6);
		} else if (ratio <= 50) {
			return newStamp(0, 7);
		} else if (ratio <= 60) {
			return newStamp(0, 8);
		} else if (ratio <= 70) {
			return newStamp(0, 9);
		} else if (ratio <= 80) {
			return newStamp(1, 3);
		} else if (ratio <= 90) {
			return newStamp(1, 4);
		} else if (ratio <= 100) {
			return newStamp(1, 5);
		} else if (ratio <= 110) {
			return newStamp(1, 6);
		} else if (ratio <= 120) {
			return newStamp(1, 7);
		} else if (ratio <= 130) {
			return newStamp(1, 8);
		} else if (ratio <= 140) {
			return newStamp(1, 9);
		} else if (ratio <= 150) {
			return newStamp(2, 3);
		} else if (ratio <= 160) {
			return newStamp(2, 4);
		} else if (ratio <= 170) {
			return newStamp(2, 5);
		} else if (ratio <= 180) {
			return newStamp(2, 6);
		} else if (ratio <= 190) {
			return newStamp(2, 7);
		} else if (ratio <= 200) {
			return newStamp(2, 8);
		} else if (ratio <= 210) {
			return newStamp(2, 9);
		} else if (ratio <= 220) {
			return newStamp(3, 3);
		} else if (ratio <= 230) {
			return newStamp(3, 4);
		} else if (ratio <= 240) {
			return newStamp(3, 5);
		} else if (ratio <= 250) {
			return newStamp(3, 6);
		} else if (ratio <= 260) {
			return newStamp(3, 7);
		} else if (ratio <= 270) {
			return newStamp(3, 8);
		} else if (ratio <= 280) {
			return newStamp(3, 9);
		} else if (ratio <= 290) {
			return newStamp(4, 3);
		} else if (ratio <= 300) {
			return newStamp(4, 4);
		} else if (ratio <= 310) {
			return newStamp(4, 5);
		} else if (ratio <= 320) {
			return newStamp(4, 6);
		} else if (ratio <= 330) {
			return newStamp(4, 7);
		} else if (ratio <= 340) {
			return newStamp(4, 8);
		} else if (ratio <= 350) {
			return newStamp(4, 9);
		} else if (ratio <= 360) {
			return newStamp(5, 3);
		} else if (ratio <= 370) {
			return newStamp(5, 4);
		} else if (ratio <= 380) {
			return newStamp(5, 5);
		} else if (ratio <= 390) {
			return newStamp(5, 6);
		} else if (ratio <= 400) {
			return newStamp(5, 7);
		} else if (ratio <= 410) {
			return newStamp(5, 8);
		} else if (ratio <= 420) {
			return newStamp(5, 9);
		} else if (ratio <= 430) {
			return newStamp(6, 3);
		} else if (ratio <= 440) {
			return newStamp(6, 4);
		} else if (ratio <= 450) {
			return newStamp(6, 5);
		} else if (ratio <= 460) {
			return newStamp(6, 6);
		} else if (ratio <= 470) {
			return newStamp(6, 7);
		} else if (ratio <= 480) {
			return newStamp(6, 8);
		} else if (ratio <= 490) {
			return newStamp(6, 9);
		} else if (ratio <= 500) {
			return newStamp(7, 3);
		} else if (ratio <= 510) {
			return newStamp(7, 4);
		} else if (ratio <= 520) {
			return newStamp(7, 5);
		} else if (ratio <= 530) {
			return newStamp(7, 6);
		} else if (ratio <= 540) {
			return newStamp(7, 7);
		} else if (ratio <= 550) {
			return newStamp(7, 8);
		} else if (ratio <= 560) {
			return newStamp(7, 9);
		} else if (ratio <= 570) {
			return newStamp(8, 3);
		} else if (ratio <= 580) {
			return newStamp(8, 4);
		} else if (ratio <= 590) {
			return newStamp(8, 5);
		} else if (ratio <= 600) {
			return newStamp(8, 6);
		} else if (ratio <= 610) {
			return newStamp(8, 7);
		} else if (ratio <= 620) {
			return newStamp(8, 8);
		} else if (ratio <= 630) {
			return newStamp(8, 9);
		} else if (ratio <= 640) {
			return newStamp(9, 3);
		} else if (ratio <= 650) {
			return newStamp(9, 4);
		} else if (ratio <= 660) {
			return newStamp(9, 5);
		} else if (ratio <= 670) {
			return newStamp(9, 6);
		} else if (ratio <= 680) {
			return newStamp(9, 7);
		} else if (ratio <= 690) {
			return newStamp(9, 8);
		} else if (ratio <= 700) {
			return newStamp(9, 9);
		} else if (ratio <= 710) {
			return newStamp(10, 3);
		} else if (ratio <= 720) {
			return newStamp(10, 4);
		} else if (ratio <= 730) {
			return newStamp(10, 5);
		} else if (ratio <= 740) {
			return newStamp(10, 6);
		} else if (ratio <= 750) {
			return newStamp(10, 7);
		} else if (ratio <= 760) {
			return newStamp(10, 8);
		} else if (ratio <= 770) {
			return newStamp(10, 9);
		} else if (ratio <= 780) {
			return newStamp(11, 3);
		} else if (ratio <= 790) {
			return newStamp(11, 4);
		} else if (ratio <= 800) {
			return newStamp(11, 5);
		} else if (ratio <= 810) {
			return newStamp(11, 6);
		} else if (ratio <= 820) {
			return newStamp(11, 7);
		} else if (ratio <= 830) {
			return newStamp(11, 8);
		} else if (ratio <= 840) {
			return newStamp(11, 9);
		} else if (ratio <= 850) {
			return newStamp(12, 3);
		} else if (ratio <= 860) {
			return newStamp(12, 4);
		} else if (ratio <= 870) {
			return newStamp(12, 5);
		} else if (ratio <= 880) {
			return newStamp(12, 6);
		} else if (ratio <= 890) {
			return newStamp(12, 7);
		} else if (ratio <= 900) {
			return newStamp(12, 8);
		} else if (ratio <= 910) {
			return newStamp(12, 9);
		} else if (ratio <= 920) {
			return newStamp(13, 3);
		} else if (ratio <= 930) {
			return newStamp(13, 4);
		} else if (ratio <= 940) {
			return newStamp(13, 5);
		} else if (ratio <= 950) {
			return newStamp(13, 6);
		} else if (ratio <= 960) {
			return newStamp(13, 7);
		} else if (ratio <= 970) {
			return newStamp(13, 8);
		} else if (ratio <= 980) {
			return newStamp(13, 9);
		} else if (ratio <= 990) {
			return newStamp(14, 3);
		} else if (ratio <= 1000) {
			return newStamp(14, 4);
		} else if (ratio <= 1010) {
			return newStamp(14, 5);
		} else if (ratio <= 1020) {
			return newStamp(14, 6);
		} else if (ratio <= 1030) {
			return newStamp(14, 7);
		} else if (ratio <= 1040) {
			return newStamp(14, 8);
		} else if (ratio <= 1050) {
			return newStamp(14, 9);
		} else if (ratio <= 1060) {
			return newStamp(15, 3);
		} else if (ratio <= 1070) {
			return newStamp(15, 4);
		} else if (ratio <= 1080) {
			return newStamp(15, 5);
		} else if (ratio <= 1090) {
			return newStamp(15, 6);
		} else if (ratio <= 1100) {
			return newStamp(15, 7);
		} else if (ratio <= 1110) {
			return newStamp(15, 8);
		} else if (ratio <= 1120) {
			return newStamp(15, 9);
		} else if (ratio <= 1130) {
			return newStamp(16, 3);
		} else if (ratio <= 1140) {
			return newStamp(16, 4);
		} else if (ratio <= 1150) {
			return newStamp(16, 5);
		} else if (ratio <= 1160) {
			return newStamp(16, 6);
		} else if (ratio <= 1170) {
			return newStamp(16, 7);
		} else if (ratio <= 1180) {
			return newStamp(16, 8);
		} else if (ratio <= 1190) {
			return newStamp(16, 9);
		} else if (ratio <= 1200) {
			return newStamp(17, 3);
		} else if (ratio <= 1210) {
			return newStamp(17, 4);
		} else if (ratio <= 1220) {
			return newStamp(17, 5);
		} else if (ratio <= 1230) {
			return newStamp(17, 6);
		} else if (ratio <= 1240) {
			return newStamp(17, 7);
		} else if (ratio <= 1250) {
			return newStamp(17, 8);
		} else if (ratio <= 1260) {
			return newStamp(17, 9);
		} else if (ratio <= 1270) {
			return newStamp(18, 3);
		} else if (ratio <= 1280) {
			return newStamp(18, 4);
		} else if (ratio <= 1290) {
			return newStamp(18, 5);
		} else if (ratio <= 1300) {
			return newStamp(18, 6);
		} else if (ratio <= 1310) {
			return newStamp(18, 7);
		} else if (ratio <= 1320) {
			return newStamp(18, 8);
		} else if (ratio <= 1330) {
			return newStamp(18, 9);
		} else if (ratio <= 1340) {
			return newStamp(19, 3);
		} else if (ratio <= 1350) {
			return newStamp(19, 4);
		} else if (ratio <= 1360) {
			return newStamp(19, 5);
		} else if (ratio <= 1370) {
			return newStamp(19, 6);
		} else if (ratio <= 1380) {
			return newStamp(19, 7);
		} else if (ratio <= 1390) {
			return newStamp(19, 8);
		} else if (ratio <= 1400) {
			return newStamp(19, 9);
		} else if (ratio <= 1410) {
			return newStamp(20, 3);
		} else if (ratio <= 1420) {
			return newStamp(20, 4);
		} else if (ratio <= 1430) {
			return newStamp(20, 5);
		} else if (ratio <= 1440) {
			return newStamp(20, 6);
		} else if (ratio <= 1450) {
			return newStamp(20, 7);
		} else if (ratio <= 1460) {
			return newStamp(20, 8);
		} else if (ratio <= 1470) {
			return newStamp(20, 9);
		} else if (ratio <= 1480) {
			return newStamp(21, 3);
		} else if (ratio <= 1490) {
			return newStamp(21, 4);
		} else if (ratio <= 1500) {
			return newStamp(21, 5);
		} else if (ratio <= 1510) {
			return newStamp(21, 6);
		} else if (ratio <= 1520) {
			return newStamp(21, 7);
		} else if (ratio <= 1530) {
			return newStamp(21, 8);
		} else if (ratio <= 1540) {
			return newStamp(21, 9);
		} else if (ratio <= 1550) {
			return newStamp(22, 3);
		} else if (ratio <= 1560) {
			return newStamp(22, 4);
		} else if (ratio <= 1570) {
			return newStamp(22, 5);
		} else if (ratio <= 1580) {
			return newStamp(22, 6);
		} else if (ratio <= 1590) {
			return newStamp(22, 7);
		} else if (ratio <= 1600) {
			return newStamp(22, 8);
		} else if (ratio <= 1610) {
			return newStamp(22, 9);
		} else if (ratio <= 1620) {
			return newStamp(23, 3);
		} else if (ratio <= 1630) {
			return newStamp(23, 4);
		} else if (ratio <= 1640) {
			return newStamp(23, 5);
		} else if (ratio <= 1650) {
			return newStamp(23, 6);
		} else if (ratio <= 1660) {
			return newStamp(23, 7);
		} else if (ratio <= 1670) {
			return newStamp(23, 8);
		} else if (ratio <= 1680) {
			return newStamp(23, 9);
		} else if (ratio <= 1690) {
			return newStamp(24, 3);
		} else if (ratio <= 1700) {
			return newStamp(24, 4);
		} else if (ratio <= 1710) {
			return newStamp(24, 5);
		} else if (ratio <= 1720) {
			return newStamp(24, 6);
		} else if (ratio <= 1730) {
			return newStamp(24, 7);
		} else if (ratio <= 1740) {
			return newStamp(24, 8);
		} else if (ratio <= 1750) {
			return newStamp(24, 9);
		} else if (ratio <= 1760) {
			return newStamp(25, 3);
		} else if (ratio <= 1770) {
			return newStamp(25, 4);
		} else if (ratio <= 1780) {
			return newStamp(25, 5);
		} else if (ratio <= 1790) {
			return newStamp(25, 6);
		} else if (ratio <= 1800) {
			return newStamp(25, 7);
		} else if (ratio <= 1810) {
			return newStamp(25, 8);
		} else if (ratio <= 1820) {
			return newStamp(25, 9);
		} else if (ratio <= 1830) {
			return newStamp(26, 3);
		} else if (ratio <= 1840) {
			return newStamp(26, 4);
		} else if (ratio <= 1850) {
			return newStamp(26, 5);
		} else if (ratio <= 1860) {
			return newStamp(26, 6);
		} else if (ratio <= 1870) {
			return newStamp(26, 7);
		} else if (ratio <= 1880) {
			return newStamp(26, 8);
		} else if (ratio <= 1890) {
			return newStamp(26, 9);
		} else if (ratio <= 1900) {
			return newStamp(27, 3);
		} else if (ratio <= 1910) {
			return newStamp(27, 4);
		} else if (ratio <= 1920) {
			return newStamp(27, 5);
		} else if (ratio <= 1930) {
			return newStamp(27, 6);
		} else if (ratio <= 1940) {
			return newStamp(27, 7);
		} else if (ratio <= 1950) {
			return newStamp(27, 8);
		} else if (ratio <= 1960) {
			return newStamp(27, 9);
		} else if (ratio <= 1970) {
			return newStamp(28, 3);
		} else if (ratio <= 1980) {
			return newStamp(28, 4);
		} else if (ratio <= 1990) {
			return newStamp(28, 5);
		} else if (ratio <= 2000) {
			return newStamp(28, 6);
		} else if (ratio <= 2010) {
			return newStamp(28, 7);
		} else if (ratio <= 2020) {
			return newStamp(28, 8);
		} else if (ratio <= 2030) {
			return newStamp(28, 9);
		}
		
		// Reached for ratio 2031 through 2329; pickNextStamp counts this as a miss.
		return null;
	}
	
	
	/**
	 * Returns the rolled cell only when it is not yet stamped, resetting the miss counter.
	 * Otherwise the result comes from rollOverCounter, which gives null for ten misses in a row.
	 * The method does not mark the cell; that is left to setStamped.
	 */
	public Stamp pickNextStamp() {
	
		Stamp stamp = randomStamp();
		// A null roll and a roll that lands on an already stamped cell are both treated as a miss.
		if (stamp == null || isStamped(stamp.creator, stamp.stamp)) {
			return rollOverCounter();
		}
		
		// The reset keeps the counter measuring only consecutive misses since the last successful
		// roll.
		AppPrefs.getInstance().setCounter(0);
		
		return stamp;
	}
	
	// After more than ten misses in a row, a random unstamped stamp is guaranteed.
	private Stamp rollOverCounter() {
		
		// The counter lives in AppPrefs, so the streak is shared across calls. Trace from a reset:
		// misses one to ten raise it from 0 to 10 and each returns null. The eleventh miss reads
		// 10, resets it to 0 and returns pickRandomUnstamped, which is null only when no cell is
		// unstamped.
		int counter = AppPrefs.getInstance().getCounter();
		if (counter >= 10) {
			AppPrefs.getInstance().setCounter(0);
			return pickRandomUnstamped();
		} else {
			AppPrefs.getInstance().setCounter(counter + 1);	
		}
		
		return null;
	}

	/**
	 * Uniform pick over every unstamped cell, including any default column that setStamped has
	 * cleared. The index from AppUtils.getRandomIndex goes straight into get, so it must fall in 0
	 * to size - 1.
	 */
	public Stamp pickRandomUnstamped() {
		
		List<Stamp> unstampedList = new ArrayList<Stamp>();
		for (int i=0; i<29; i++) {
			for (int j=0; j< 10; j++) {
				if (!isStamped(i, j)) {
					unstampedList.add(newStamp(i, j));
				}
			}
		}
		
		int unstamped = unstampedList.size();
		
		// Checked before drawing so an empty list never reaches getRandomIndex or get; a complete
		// grid therefore yields null.
		if (unstamped == 0) {
			return null;
		}
		
		int idx = AppUtils.getRandomIndex(unstamped, -1);
		
		return unstampedList.get(idx);
	}
	
	public float getProgressRatio() {
		int allStamped = countAllStamped();
		// Float percentage of the 290 cells; for example 87 stamped gives 30.0 and 88 gives about
		// 30.34.
		float ratio = 100.0f * allStamped / 290.0f;
		
		return ratio;
	}
	
	public int getProgressPercent() {
		int allStamped = countAllStamped();
		// Integer division truncates: 88 stamped gives 8800 / 290 = 30, and only all 290 reach
		// 100. The largest product, 29000, fits easily in an int.
		int percent = 100 * allStamped / 290;
		
		return percent;
	}
	
	/**
	 * No bounds check: row must be 0 to 28 and col 0 to 9, or the array access throws; it also
	 * throws before load() has created the cells.
	 */
	public boolean isStamped(int row, int col) {
		return cells[row][col].stamped;
	}
	
	/**
	 * Updates memory and AppPrefs in the same call so both hold the same flag; the cell's
	 * timestamp is left as it was.
	 */
	public void setStamped(int row, int col, boolean val) {
		cells[row][col].stamped = val;
		AppPrefs.getInstance().setStamped(row, col, val);
	}
	
	/**
	 * Stops at the first unstamped cell; true only when all 290 cells are stamped, the same
	 * condition under which pickRandomUnstamped returns null.
	 */
	public boolean isComplete() {
		
		for (int i=0; i<29; i++) {
			for (int j=0; j< 10; j++) {
				if (!isStamped(i, j)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the raw slot, which may be a null placeholder; index must be below the history size,
	 * which is twelve after load().
	 */
	public Stamp getHistoryAt(int index) {
		return history.get(index);
	}

	/**
	 * Copies only non-null slots in newest-first order, so positions in this list can differ from
	 * getHistoryAt indices when null slots come earlier.
	 */
	public List<Stamp> getHistory() {
		List<Stamp> list = new ArrayList<Stamp>();
		
		int size = history.size();
		for (int i=0; i<size; i++) {
			Stamp stamp = history.get(i);
			if (stamp != null) {
				list.add(stamp);
			}
		}
		
		return list;
	}
	
	/**
	 * Stamps and returns every unstamped cell with a nonzero timestamp whose age has reached a
	 * random delay. Because it calls setStamped, the same cell is not returned by a later call.
	 */
	public ArrayList<Stamp> getReadyStamps() {
		
		ArrayList<Stamp> list = new ArrayList<Stamp>();
		
		long now = System.currentTimeMillis();
		
		// Math.random() * 180 truncates to 0 through 179, so randomMin is 120 to 299. One value is
		// drawn per call and shared by every cell.
		int randomMin = (int)(Math.random() * 180) + 120;
		// The int product is at most 299000, which fits before widening to long, so interval runs
		// from 120000 to 299000 milliseconds.
		long interval = randomMin * 1000;
				
		for (int row=0; row < 29; row++) {
			for (int col=0; col<10; col++) {
				if (cells[row][col].stamped) {
					continue;
				}
				
				// Cells with no stored timestamp are left alone, however long the call runs.
				if (cells[row][col].timestamp == 0) {
					continue;
				}
				
				// Math.abs means a timestamp later than now is also measured by its distance.
				// Example: a cell timestamped 200000 ms ago is stamped when interval is 180000,
				// but waits for a later call when interval is 250000.
				long elapsed = Math.abs(now - cells[row][col].timestamp);
				if (elapsed >= interval) {
					// setStamped also writes the flag to AppPrefs; the Stamp built next holds the
					// same row and column that newStamp would give.
					setStamped(row, col, true);
					Stamp stamp = new Stamp(row, col);
					list.add(stamp);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Moves the pair to the front of history while keeping its size. If the pair is already
	 * present, that slot is removed; otherwise the last, oldest slot is dropped, even when it is a
	 * null placeholder. Example: recording C in [A, B, C, ...] gives [C, A, B, ...]; recording a
	 * new X in twelve slots drops slot 11 and gives [X, A, ..., K].
	 */
	public void recordHistory(int row, int col) {
	
		int size = history.size();
		
		int index = -1;
		for (int i=0; i<size; i++) {
			Stamp stamp = history.get(i);
			if (stamp == null) {
				continue;
			}
			
			if (stamp.creator == row && stamp.stamp == col) {
				index = i;
				break;
			}
		}
		// When history is empty, size - 1 is -1 and the remove below throws
		// IndexOutOfBoundsException, so load() must have filled the slots first.
		if (index == -1) {
			index = size - 1;
		}
		// index is an int, so this calls List.remove(int) and removes by position rather than by
		// object.
		history.remove(index);
		
		// Inserting at 0 shifts every other entry back one place, so index 0 always holds the
		// newest.
		history.add(0, new Stamp(row, col));
		
		AppPrefs appPrefs = AppPrefs.getInstance();
		// size was taken before the remove and add, which leave the length unchanged, so every
		// slot is rewritten. load() reads back only slots 0 to 11.
		for (int i=0; i<size; i++) {
			Stamp stamp = history.get(i);
			if (stamp != null) {
				appPrefs.putInt("pref_history_creator_" + i, stamp.creator);
				appPrefs.putInt("pref_history_stamp_" + i, stamp.stamp);
			} else {
				// Null slots are stored as -1, the value load() turns back into a null
				// placeholder.
				appPrefs.putInt("pref_history_creator_" + i, -1);
				appPrefs.putInt("pref_history_stamp_" + i, -1);
			}
		}
	}

	/**
	 * Must run before any grid method. It creates a fresh Cell for every position and fills the
	 * flag and timestamp from AppPrefs. It then appends twelve history slots read from the keys
	 * recordHistory writes.
	 */
	public void load() {
		
		AppPrefs prefs = AppPrefs.getInstance();
		
		for (int i=0; i<29; i++) {
			for (int j=0; j< 10; j++) {
				cells[i][j] = new Cell();
				// columnDefaults[j] is the fallback, so columns 0 to 2 start stamped and columns 3
				// to 9 start unstamped.
				cells[i][j].stamped = prefs.getStamped(i, j, columnDefaults[j]);
				cells[i][j].timestamp = prefs.getTimestamp(i, j);
			}
		}
		
		for (int i=0; i<12; i++) {
			int creator = prefs.getInt("pref_history_creator_" + i, -1);
			int stamp = prefs.getInt("pref_history_stamp_" + i, -1);
			
			// Only the creator key is tested for -1; such a slot becomes a null placeholder so
			// that history positions still match the stored key indices.
			if (creator == -1) {
				history.add(null);
			} else {
				history.add(newStamp(creator, stamp));
			}
		}
	}

	
	/**
	 * Linear search for the first item whose creator and stamp both match. It returns 0 when
	 * nothing matches, including for an empty list, the same value as a match at position 0.
	 */
	public static int indexOfStamp(List<Stamp> stampList, int creator, int stamp) {

		int size = stampList.size();
		int index = 0;
		for (int i=0; i<size; i++) {
			Stamp item = stampList.get(i);
			if (item.creator == creator && item.stamp == stamp) {
				index = i;
				break;
			}
		}
		
		return index;
	}

	
	
	/**
	 * Always returns the instance created at class initialization; load() must still be called on
	 * it before the grid methods are used.
	 */
	public static synchronized StampManager getInstance() {
		
		return instance;
	}
}
