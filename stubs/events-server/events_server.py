#!/usr/bin/env python3
"""Stand-in for the events server that DamanAppWidgetProvider asks, which can't be had here.

Serves GET /api/v2/events/last on 127.0.0.1 at the given port. The reply's data is read from a JSON
file shaped like it: {"event": [{"title", "event_day", "event_date_en", "event_date_ar",
"event_date": "yyyy/MM/dd hh:mm"}, ...], "message": "..."}; the reply holds the events not yet past,
in date order. When the file can't be read, the reply carries another message and no data.

    python3 stubs/events-server/events_server.py PORT DATA_FILE
"""
import json
import sys
from datetime import date, datetime
from http.server import BaseHTTPRequestHandler, HTTPServer


def event_date(event):
    return datetime.strptime(event["event_date"], "%Y/%m/%d %I:%M")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/api/v2/events/last":
            self.send_error(404)
            return
        try:
            with open(DATA_FILE, encoding="utf-8") as f:
                data = json.load(f)
            upcoming = [e for e in data["event"] if event_date(e).date() >= date.today()]
            data["event"] = sorted(upcoming, key=event_date)
            reply = {"message": "Successfully", "data": data}
        except (OSError, ValueError, KeyError) as e:
            reply = {"message": f"Events unavailable: {e}", "data": None}
        body = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    DATA_FILE = sys.argv[2]
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
