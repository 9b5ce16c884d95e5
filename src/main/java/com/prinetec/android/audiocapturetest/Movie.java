package com.prinetec.android.audiocapturetest;

/**
 * One row of Playback's list: title is the file name, genre its length, year its size and rating
 * its date.
 */
public class Movie {
	/**
	 * All four are display strings. One that is never set stays null, as for an empty file's size.
	 */
	private String title, genre, year, rating;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
