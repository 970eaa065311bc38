#!/usr/bin/env python3
"""Loads servers/data/parse/ into the running parse-server, replacing what the classes held.

    python3 seed.py SERVER_URL APP_ID MASTER_KEY

Each data/parse/<ClassName>.json is a JSON array of rows. A row whose "dpi" is a list is stored
once per listed density (so a catalogue answers whatever density the device reports). Each class
is emptied and dropped first, so its columns always follow the file. data/parse-config.json
becomes the Parse config (ParseConfig / AppConfig).
"""
import glob
import json
import os
import sys
import urllib.error
import urllib.parse
import urllib.request


def call(method, url, headers, body=None, ok_missing=False):
    data = None if body is None else json.dumps(body).encode("utf-8")
    req = urllib.request.Request(url, data=data, method=method, headers=headers)
    try:
        with urllib.request.urlopen(req, timeout=30) as resp:
            return json.load(resp)
    except urllib.error.HTTPError as e:
        text = e.read().decode("utf-8", "replace")
        if ok_missing and e.code in (400, 404):
            return None
        raise SystemExit("%s %s failed: %d %s" % (method, url, e.code, text))


def main():
    server, app_id, master_key = sys.argv[1].rstrip("/"), sys.argv[2], sys.argv[3]
    headers = {"X-Parse-Application-Id": app_id, "X-Parse-Master-Key": master_key,
               "Content-Type": "application/json"}
    mount = urllib.parse.urlsplit(server).path  # batch paths carry the mount path, e.g. /parse
    data = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
    for path in sorted(glob.glob(os.path.join(data, "parse", "*.json"))):
        cls = os.path.splitext(os.path.basename(path))[0]
        with open(path, encoding="utf-8") as f:
            rows = json.load(f)
        expanded = []
        for row in rows:
            if isinstance(row.get("dpi"), list):
                expanded += [dict(row, dpi=d) for d in row["dpi"]]
            else:
                expanded.append(row)
        call("DELETE", "%s/purge/%s" % (server, cls), headers, ok_missing=True)
        call("DELETE", "%s/schemas/%s" % (server, cls), headers, ok_missing=True)
        requests = [{"method": "POST", "path": "%s/classes/%s" % (mount, cls), "body": row} for row in expanded]
        for result in call("POST", server + "/batch", headers, {"requests": requests}):
            if "error" in result:
                raise SystemExit("seeding %s failed: %s" % (cls, result["error"]))
        print("seeded %-26s %d rows" % (cls, len(expanded)))
    with open(os.path.join(data, "parse-config.json"), encoding="utf-8") as f:
        call("PUT", server + "/config", headers, {"params": json.load(f)})
    print("seeded Parse config")


if __name__ == "__main__":
    main()
