#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: the id values that the first commit's R files give
(com/pelrelio/R.java, R.2.java, R.3.java), for each of those resources that src/main/res defines.
Run it after adding resources: python3 build/pins.py"""
import os, re, glob

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
java = os.path.join(root, "src/main/java/com/pelrelio")
res = os.path.join(root, "src/main/res")

pins = {}
for name in ("R.java", "R.2.java", "R.3.java"):
    kind = None
    for line in open(os.path.join(java, name), encoding="utf-8"):
        m = re.search(r"class (\w+)\s*\{", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        # attr and anim stay unpinned: aapt 1 needs attr as the first type (0x7f01, which the R files give anim)
        if m and kind not in ("R", "styleable", "id", "attr", "anim"):
            pins.setdefault((kind, m.group(1)), int(m.group(2), 0))

defined = {}
for d in os.listdir(res):
    kind = d.split("-")[0]
    for f in glob.glob(os.path.join(res, d, "*")):
        base = os.path.basename(f)
        if kind == "values":
            if base == "public.xml":
                continue
            text = open(f, encoding="utf-8").read()
            for t, n in re.findall(r"<(string|color|dimen|style|attr|integer|bool|array|string-array|plurals)\s+name=\"([^\"]+)\"", text):
                t = {"string-array": "array"}.get(t, t)
                defined[(t, n.replace(".", "_"))] = n
            for t, n in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                defined[(t, n)] = n
        else:
            defined[(kind, base.split(".")[0])] = base.split(".")[0]

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         "<!-- The id values that the first commit's R files give. Written by build/pins.py. -->",
         "<resources>"]
for (kind, name), value in sorted(pins.items(), key=lambda p: p[1]):
    if (kind, name) in defined:
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, defined[(kind, name)], value))
lines.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
print("pinned %d of %d" % (len(lines) - 4, len(pins)))
