#!/usr/bin/env python3
"""Stand-in for the payment server (a billing service: it answers unpaid), Python 3 standard
library only. It listens on 127.0.0.1 at the port of the setting ppay_config_1 and answers each
POST body, a JSON object, by its a0. Products, mch and methods come from stubs/products.json, or
from the file given as the first argument.

    python3 stubs/pay_server.py [products.json]
"""
import json
import os
import sys
import uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")


def setting_url():
    """The url part of the setting ppay_config_1 (url|key)."""
    for string in ET.parse(STRINGS).getroot().iter("string"):
        if string.get("name") == "ppay_config_1":
            return string.text.split("|")[0]
    raise SystemExit("no ppay_config_1 in " + STRINGS)


def answer(catalog, base_url, req):
    kind = req.get("a0")
    if kind == "1":
        config = {"mch": catalog["mch"], "products": catalog["products"], "ids": [],
                  "methods": catalog["methods"]}
        if not req.get("a3"):
            config["user"] = uuid.uuid4().hex
        return config
    if kind in ("12", "30", "31"):
        product = next((p for p in catalog["products"] if p["id"] == req.get("p3")), None)
        if product is None:
            return {"code": 10001}
        order = uuid.uuid4().hex
        if kind == "12":
            reply = {"code": 0, "pay_url": base_url + "order/" + order}
            if "discount" in product:
                # The fee as the library formats prices: cents / 100 as ￥%.2f.
                reply["fee"] = "￥%.2f" % ((product["price"] - product["discount"]) / 100)
            return reply
        return {"code": 0, "data": "order=" + order}
    if kind == "3":
        return {"code": 0}
    if kind == "4":
        return {"code": 1, "msg": "没有可以恢复的购买"}
    return {"code": -1, "msg": "unknown a0"}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        req = json.loads(self.rfile.read(length) or b"{}")
        body = json.dumps(answer(self.server.catalog, self.server.base_url, req),
                          ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "products.json")
    with open(path, encoding="utf-8") as f:
        catalog = json.load(f)
    base_url = setting_url()
    server = ThreadingHTTPServer(("127.0.0.1", urlsplit(base_url).port), Handler)
    server.catalog = catalog
    server.base_url = base_url
    print("payment server stand-in on " + base_url, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
