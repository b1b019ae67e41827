#!/usr/bin/env python3
"""Stand-in for the signage registration server, which can't be reached from here.

Serves PUT /api/v3/signage/register on this machine: reads the JSON body the app sends
({"source": ..., "data": {"signage": {"package", "version_name", "version_code", "udid",
"system_info"}}}), keeps one signage per udid (a new id on the first register, the same id after)
and answers {"status": "success", "signage": {...}} in the shape the app parses. A body without
data.signage.udid gets {"status": "error"}. As a licence server it always refuses: is_licensed is
always false.

Usage: register_server.py [PORT]   (0 or none: a free port). Prints "listening on PORT".
"""
import json
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

REGISTER_PATH = '/api/v3/signage/register'
signages = {}


def register(body):
    try:
        signage = json.loads(body)['data']['signage']
        udid = signage['udid']
    except (ValueError, KeyError, TypeError):
        udid = None
    if not udid:
        return 400, {'status': 'error', 'message': 'data.signage.udid is required'}
    if udid not in signages:
        number = len(signages) + 1
        signages[udid] = {'id': number, 'title': 'Signage %d' % number, 'user_id': 0,
                          'activated_at': '', 'config': '{}'}
    record = signages[udid]
    record.update({
        'signage_udid': udid,
        'online_at': datetime.now(timezone.utc).strftime('%Y-%m-%d %H:%M:%S'),
        'bundle_package': signage.get('package', ''),
        'version_code': str(signage.get('version_code', '')),
        'version_name': signage.get('version_name', ''),
        'is_licensed': False,
    })
    return 200, {'status': 'success', 'signage': record}


class Handler(BaseHTTPRequestHandler):
    def do_PUT(self):
        if self.path != REGISTER_PATH:
            self.answer(404, {'status': 'error', 'message': 'not found'})
            return
        length = int(self.headers.get('Content-Length', 0))
        self.answer(*register(self.rfile.read(length).decode('utf-8')))

    def answer(self, code, payload):
        data = json.dumps(payload).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('register server: ' + fmt % args + '\n')


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()
