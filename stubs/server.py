#!/usr/bin/env python3
"""Stand-in for the organisation's backend, which can't be had here: the member/*.php pages that
SamajSetu posts JSON to, and the organisations' logos under wp-content/uploads/2019/03/.

Serves 127.0.0.1 on the port given as its argument (0: a free one) and prints the port it took on
its first line. Starts from data.json beside it and keeps its data in memory. Every query is
limited to the request's clientid. Answers carry "status": 0 done, 1 not found or taken, 2 with a
"message" for a request it can't serve.

    python3 stubs/server.py 8080
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
LOGOS = "/wp-content/uploads/2019/03/"
FIELDS = ["userid", "name", "surname", "ekdo", "mobile", "totalmember", "fathername", "address", "email",
          "dob", "qualification", "occupation", "detailofjob", "mstatus", "dateofmarriage", "bloodgroup"]
# SearchActivity sends its spinner's label as "name" and the typed value as "userid".
CRITERIA = {"User Id": "userid", "User Name": "name", "User Father Name": "fathername",
            "User Surname": "surname", "User Mobile": "mobile", "User Ekdo": "ekdo",
            "User Qualification": "qualification", "User Marital Status": "mstatus",
            "User Blood Group": "bloodgroup", "User Total Member": "totalmember"}

with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)


def members(req):
    return [m for m in DATA["members"] if m["clientid"] == req.get("clientid")]


def member(req):
    return next((m for m in members(req) if m["userid"] == req.get("userid")), None)


def text(lines):
    return {"status": 0, "userid": "\n".join(lines)} if lines else {"status": 1}


def login(req):
    org = next((o for o in DATA["organisations"]
                if o["userid"] == req.get("userid") and o["password"] == req.get("password")), None)
    if org is None:
        return {"status": 1}
    return {"status": 0, "clientid": org["clientid"], "name": org["name"]}


def register(req):
    if member(req) is not None:
        return {"status": 1}
    DATA["members"].append(dict({k: req.get(k, "") for k in FIELDS}, clientid=req.get("clientid")))
    return {"status": 0}


def search(req):
    label = req.get("name")
    if label == "All Id":
        found = members(req)
    elif label in CRITERIA:
        value = req.get("userid", "").lower()
        found = [m for m in members(req) if m[CRITERIA[label]].lower() == value]
    else:
        return {"status": 2, "message": "Please select a search criteria"}
    return text(["%s: %s %s, %s, %s" % (m["userid"], m["name"], m["surname"], m["mobile"], m["address"])
                 for m in found])


def displaydata(req):
    m = member(req)
    if m is None:
        return {"status": 1}
    return dict({k: m[k] for k in FIELDS}, status=0)


def update(req):
    m = member(req)
    if m is None:
        return {"status": 1}
    m.update({k: req.get(k, "") for k in FIELDS})
    return {"status": 0}


def delete(req):
    m = member(req)
    if m is None:
        return {"status": 1}
    DATA["members"].remove(m)
    return {"status": 0}


def events(req):
    """userid carries an event id, or "000" for all the organisation's events."""
    return [e for e in DATA["events"] if e["clientid"] == req.get("clientid")
            and req.get("userid") in ("000", e["id"])]


def adminviewevent(req):
    return text(["%s: %s, %s, %s" % (e["id"], e["name"], e["date"], e["venue"]) for e in events(req)])


def admin_eventregistereduser(req):
    ids = [e["id"] for e in events(req)]
    names = {m["userid"]: "%s %s" % (m["name"], m["surname"]) for m in members(req)}
    return text(["%s: %s %s" % (r["event"], r["userid"], names.get(r["userid"], ""))
                 for r in DATA["registrations"] if r["clientid"] == req.get("clientid")
                 and r["event"] in ids and r["modeofpayment"] == req.get("modeofpayment")])


PAGES = {"/member/" + page.__name__ + ".php": page for page in
         (login, register, search, displaydata, update, delete, adminviewevent, admin_eventregistereduser)}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        page = PAGES.get(self.path)
        if page is None:
            return self.answer(404, "text/plain", b"not found")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.answer(200, "application/json", json.dumps(page(json.loads(body or b"{}"))).encode())

    def do_GET(self):
        clientid = self.path[len(LOGOS):-len(".png")]
        if not (self.path.startswith(LOGOS) and self.path.endswith(".png")) or \
                clientid not in [o["clientid"] for o in DATA["organisations"]]:
            return self.answer(404, "text/plain", b"not found")
        with open(os.path.join(HERE, clientid + ".png"), "rb") as f:
            self.answer(200, "image/png", f.read())

    def answer(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
