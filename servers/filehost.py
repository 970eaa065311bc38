#!/usr/bin/env python3
"""Static file host for the app's downloads, which also answers as an HTTP proxy.

    python3 filehost.py [--bind 127.0.0.1] [--port 8000] [--root servers/data/files]

A plain request (GET /gif/trending.json) serves <root>/gif/trending.json.
A proxy request, whose target is an absolute URL (GET http://cdn.emoji-packs.example/emoji/x.zip),
serves <root>/<host>/<path>, here <root>/cdn.emoji-packs.example/emoji/x.zip; the port is dropped,
and for a loopback host (127.0.0.1, localhost, ::1) the host folder is left out as for a plain
request. So a JVM started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8000 reaches the fixed
hosts named in the code here. HTTPS (CONNECT) is not served. Anything missing is a 404.
"""
import argparse
import functools
import http.server
import os
import sys
from urllib.parse import urlsplit

LOOPBACK = {"127.0.0.1", "localhost", "::1"}


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        if "://" in path.split("?", 1)[0]:
            url = urlsplit(path)
            host = (url.hostname or "").lower()
            rest = url.path or "/"
            if url.query:
                rest += "?" + url.query
            path = rest if host in LOOPBACK else "/" + host + rest
        return super().translate_path(path)

    def do_CONNECT(self):
        self.send_error(501, "HTTPS is not served")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--bind", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--root", default=os.path.join(here, "data", "files"))
    args = parser.parse_args()
    handler = functools.partial(Handler, directory=os.path.abspath(args.root))
    server = http.server.ThreadingHTTPServer((args.bind, args.port), handler)
    server.daemon_threads = True
    print("serving %s on http://%s:%d/" % (args.root, args.bind, args.port), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
