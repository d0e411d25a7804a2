/*
 * Computes upcoming departures offline from a station's stored schedule. refreshDepartures reads
 * the station JSON through DatabaseHelper using HomeActivity.database and parses it with Gson. It
 * then replaces the Departures list with calculateDepartures' result and rebuilds its index. For
 * each line and direction, getTimesForDay picks the Sunday-or-holiday, Saturday or weekday times.
 * It starts at the start time and steps forward by minute deltas read from the deltas table. Only
 * times after keyTime are kept, and the sorted result is capped at 40.
 */
package com.drarenor.transitworld.main.data;

import com.google.gson.Gson;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DepartureCalculator {
	public static Departures refreshDepartures(Departures departures, Gson gson, Date keyTime, HashMap<String, String> lineColors) {
		StationResponse stationResponse = gson.fromJson(DatabaseHelper.queryDepartures(departures.stationId, HomeActivity.database), StationResponse.class);
		departures.departures.clear();
		departures.departures.addAll(calculateDepartures(stationResponse.getStation(), keyTime, lineColors));
		departures.rebuildDepartureIndex();
		departures.dirty = false;
		return departures;
	}

	public static List<Departure> calculateDepartures(Station station, Date keyTime, HashMap<String, String> lineColors) {
		List<Departure> departures = new ArrayList<>();
		// daysDelta 0 is keyTime's day and 1 is the next day, and the next day is skipped once 40
		// departures exist. Example: 25 today plus 30 tomorrow gives 55, which are sorted and cut
		// to the first 40.
		for (int daysDelta = 0; daysDelta < 2; daysDelta++) {
			departures.addAll(collectDepartures(station, keyTime, daysDelta, lineColors));
			if (departures.size() >= 40)
				break;
		}
		Collections.sort(departures);
		if (departures.size() > 40)
			departures = new ArrayList<>(departures.subList(0, 40));
		return departures;
	}

	private static List<Departure> collectDepartures(Station station, Date keyTime, int daysDelta, HashMap<String, String> lineColors) {
		Date referenceDate = new Date(keyTime.getTime());
		List<Departure> departures = new ArrayList<>();
		for (LineSchedule line : station.getLines()) {
			// Every line name must be in lineColors with an integer color, or parsing throws.
			int color = Integer.parseInt(lineColors.get(line.getName()));
			for (DirectionSchedule dir : line.getDirections())
				for (Date time : getTimesForDay(dir.getDays(), shiftDate(referenceDate, daysDelta)))
					if (time.after(keyTime))
						departures.add(new Departure(time, line.getName(), dir.getDir(), color));
		}
		return departures;
	}

	private static Date shiftDate(Date referenceDate, int daysDelta) {
		// Day length in milliseconds is int arithmetic, 86,400,000 per day; daysDelta here is only
		// 0 or 1.
		return new Date(referenceDate.getTime() + 24 * 60 * 60 * 1000 * daysDelta);
	}

	private static List<Date> getTimesForDay(WeekSchedule days, Date referenceDate) {
		Calendar referenceCalendar = Calendar.getInstance();
		referenceCalendar.setTime(new Date(referenceDate.getTime()));
		int referenceDayOfWeek = referenceCalendar.get(Calendar.DAY_OF_WEEK);
		ScheduleTimes times;
		// Calendar.DAY_OF_WEEK gives 1 for Sunday and 7 for Saturday, matching WeekSchedule's JSON
		// keys; a holiday uses the Sunday times.
		if (referenceDayOfWeek == 1 || isHoliday(referenceDate))
			times = days.getSunday();
		else if (referenceDayOfWeek == 7)
			times = days.getSaturday();
		else
			times = days.getMonday();
		List<Date> results = new ArrayList<>();
		String start = times.getStart();
		// A start that is null or at most two characters means no service that day, so the list is
		// empty.
		if (start == null || start.length() <= 2)
			return results;
		// start is "HH:mm"; "05:30" sets 05:30 on the reference date, and its seconds and
		// milliseconds stay those of keyTime.
		String[] splitStart = start.split(":");
		int startHours = Integer.parseInt(splitStart[0]);
		int startMinutes = Integer.parseInt(splitStart[1]);
		referenceDate.setHours(startHours);
		referenceDate.setMinutes(startMinutes);
		results.add(new Date(referenceDate.getTime()));
		List<String> deltasString = DatabaseHelper.queryDeltas(times.getDeltaId(), HomeActivity.database);
		List<Integer> deltas = parseDeltas(deltasString);
		// Deltas accumulate: start 05:30 with deltas [10, 10, 15] yields 05:30, 05:40, 05:50,
		// 06:05.
		for (int delta : deltas) {
			referenceDate.setTime(referenceDate.getTime() + delta * 60 * 1000);
			results.add(new Date(referenceDate.getTime()));
		}
		return results;
	}

	private static boolean isHoliday(Date date) {
		Format formatter = new SimpleDateFormat("yyMMdd");
		String dateString = formatter.format(date);
		// Holidays are held as "yyMMdd" strings; a null set means no day counts as a holiday.
		return HomeActivity.holidays != null && HomeActivity.holidays.contains(dateString);
	}

	/**
	 * Each "delta:count" entry expands to count copies of delta, so "10:3" gives [10, 10, 10]; a
	 * malformed entry makes parseInt throw.
	 */
	private static List<Integer> parseDeltas(List<String> deltasAndTimes) {
		List<Integer> deltas = new ArrayList<>();
		for (String deltaAndTime : deltasAndTimes) {
			String[] splitDelta = deltaAndTime.split(":");
			int delta = Integer.parseInt(splitDelta[0]);
			int times = Integer.parseInt(splitDelta[1]);
			for (int time = 0; time < times; time++) {
				deltas.add(delta);
			}
		}
		return deltas;
	}
}
