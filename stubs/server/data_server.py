#!/usr/bin/env python3
"""Stand-in for the servers of the weather island and the live cricket score, which cannot be had here.

It answers, on this machine, the endpoints that the app's Retrofit services call, from JSON data files in
the folder that a run gives it:

  weather.json    [ {"latitude", "longitude", "current", "hourly", "daily"} ... ]
                  GET /v1/forecast?latitude=&longitude=&forecast_days=  -> the entry nearest the coordinates,
                  its hourly lists cut to forecast_days * 24 entries
  places.json     [ {"lat", "lon", "display_name", "address"} ... ]
                  GET /search?q=             -> the places whose name holds every word of q
                  GET /reverse?lat=&lon=     -> the place nearest the coordinates
  fixtures.json   {"CompletedFixtures": [...], "InProgressFixtures": [...], "UpcomingFixtures": [...]}
                  GET /fixtures?CompletedFixturesCount=&InProgressFixturesCount=&UpcomingFixturesCount=
                                             -> each group cut to its count
  scorecards.json {"<fixture id>": {scorecard} ...}
                  GET /scorecard?FixtureId=  -> that fixture's scorecard, 404 when it has none

Usage: python3 data_server.py DATA_DIR [PORT]   (port 0 picks a free one; the first line printed is the port)
"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = sys.argv[1] if len(sys.argv) > 1 else "."


def load(name, default):
    path = os.path.join(DATA, name)
    if not os.path.exists(path):
        return default
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def nearest(items, lat, lon, lat_key, lon_key):
    def distance(item):
        return math.hypot(float(item[lat_key]) - lat, float(item[lon_key]) - lon)
    return min(items, key=distance) if items else None


def forecast(q):
    entry = nearest(load("weather.json", []), float(q["latitude"]), float(q["longitude"]), "latitude", "longitude")
    if entry is None:
        return 404, {"error": True, "reason": "no weather data"}
    hours = int(q.get("forecast_days", "2")) * 24
    hourly = {key: values[:hours] for key, values in entry.get("hourly", {}).items()}
    return 200, dict(entry, hourly=hourly)


def search(q):
    words = q.get("q", "").lower().split()
    return 200, [p for p in load("places.json", []) if all(w in p["display_name"].lower() for w in words)]


def reverse(q):
    place = nearest(load("places.json", []), float(q["lat"]), float(q["lon"]), "lat", "lon")
    if place is None:
        return 200, {"error": "Unable to geocode"}
    return 200, {"display_name": place["display_name"], "address": place.get("address")}


def fixtures(q):
    data = load("fixtures.json", {})
    groups = ("CompletedFixtures", "InProgressFixtures", "UpcomingFixtures")
    return 200, dict({g: data.get(g, [])[:int(q.get(g + "Count", "12"))] for g in groups}, ResponseError=False)


def scorecard(q):
    card = load("scorecards.json", {}).get(q.get("FixtureId", ""))
    return (200, card) if card is not None else (404, {"responseError": True})


ROUTES = {"/v1/forecast": forecast, "/search": search, "/reverse": reverse,
          "/fixtures": fixtures, "/scorecard": scorecard}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        try:
            status, body = route(query) if route else (404, {"error": "unknown endpoint"})
        except (KeyError, ValueError) as e:
            status, body = 400, {"error": True, "reason": "bad parameter %s" % e}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
