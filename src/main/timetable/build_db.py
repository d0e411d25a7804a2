#!/usr/bin/env python3
"""Builds the app's bundled timetable database from jaipur.json.

jaipur.json holds "departures" (stationId -> the StationResponse JSON the app stores per station)
and "deltas" (deltaId -> gaps in minutes with repeat counts, e.g. "[10:12, 15:20]").
Writes ../assets/jaipur.zip holding jaipur.db with the two tables DatabaseHelper creates.
Run: python3 src/main/timetable/build_db.py
"""
import json
import os
import sqlite3
import tempfile
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
CITY = "jaipur"


def main():
    with open(os.path.join(HERE, CITY + ".json"), encoding="utf-8") as f:
        source = json.load(f)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, CITY + ".db")
        db = sqlite3.connect(db_path)
        db.execute("CREATE TABLE IF NOT EXISTS departures (id INTEGER PRIMARY KEY,stationId text,jsonData text)")
        db.execute("CREATE TABLE IF NOT EXISTS deltas (id INTEGER PRIMARY KEY,deltaId text,deltaData text)")
        for station_id, response in source["departures"].items():
            db.execute("INSERT INTO departures (stationId, jsonData) VALUES (?, ?)",
                       (station_id, json.dumps(response, ensure_ascii=False, separators=(",", ":"))))
        for delta_id, data in source["deltas"].items():
            db.execute("INSERT INTO deltas (deltaId, deltaData) VALUES (?, ?)", (delta_id, data))
        db.execute("PRAGMA user_version = 1")
        db.commit()
        db.close()
        with zipfile.ZipFile(os.path.join(HERE, "..", "assets", CITY + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
            z.write(db_path, CITY + ".db")


if __name__ == "__main__":
    main()
