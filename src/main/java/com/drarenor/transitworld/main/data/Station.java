package com.drarenor.transitworld.main.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Station {
    @Expose
    @SerializedName("l")
    private List<LineSchedule> line;
    @Expose
    @SerializedName("i")
    private String id;

    public Station() {
	this.line = null;
    }

    public List<LineSchedule> getLines() {
	return this.line;
    }
}
