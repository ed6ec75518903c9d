#!/usr/bin/env python3
"""Builds every file under src/main/resources/res from the readable sources in res-src/.

Run from anywhere:  python3 tools/makeres.py
Standard library only (PNGs are written with zlib + struct).

Pack layout (read by ResourceUtil.loadEntryBytes, PropertyLoader, ResourceChunks):
  4-byte little-endian entry count N, then N 4-byte LE offsets counted from the end of that
  offset table, then the data. An entry's size is the next offset minus its own; the last entry
  runs to the end of the file.

Engine formats (com.obvilio.engine):
  sheetID.bin  (ImageFont)    entry 0 PNG atlas; entry 1 big-endian shorts:
               frame count, then x, y, w, h per frame.
  animID.bin   (AnimationSet) entry 0 PNG atlas; entry 1 big-endian shorts:
               frame count F, then x, y, w, h, ax, ay per frame (ax, ay = anchor point inside
               the frame), then action count A, then per action: n, then n frame numbers.
"""

import json
import math
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "res-src")
OUT = os.path.join(ROOT, "src", "main", "resources", "res")

# string.bin entries: (source file, lines per page, x, y, line height)
STRINGS = [
    ("text/about.txt", 9, 20, 35, 18),  # entry 0: about
    ("text/help.txt", 9, 20, 35, 18),   # entry 1: help
]


# ---------------------------------------------------------------- PNG and packs

def color(spec):
    """'#rrggbb' -> (r, g, b, 255); None -> transparent."""
    if spec is None:
        return (0, 0, 0, 0)
    v = int(spec.lstrip("#"), 16)
    return (v >> 16 & 255, v >> 8 & 255, v & 255, 255)


def darker(c, k=0.7):
    return (int(c[0] * k), int(c[1] * k), int(c[2] * k), c[3])


def lighter(c, k):
    return tuple(int(x + (255 - x) * k) for x in c[:3]) + (c[3],)


class Canvas:
    """An RGBA picture kept as rows of pixel tuples."""

    def __init__(self, w, h):
        self.w, self.h = w, h
        self.px = [[(0, 0, 0, 0)] * w for _ in range(h)]

    def rect(self, x, y, w, h, fill, border=True):
        if fill[3] == 0:
            return
        edge = darker(fill) if border and w > 2 and h > 2 else fill
        for j in range(h):
            row = self.px[y + j]
            for i in range(w):
                on_edge = i == 0 or j == 0 or i == w - 1 or j == h - 1
                row[x + i] = edge if on_edge else fill

    def png(self):
        raw = bytearray()
        for row in self.px:
            raw.append(0)  # filter: none
            for p in row:
                raw.extend(p)

        def chunk(kind, data):
            body = kind + data
            return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

        ihdr = struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0)  # 8-bit RGBA
        return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
                + chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b""))


def pack(entries):
    """Pack layout above."""
    offsets, pos = [], 0
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    head = struct.pack("<I", len(offsets)) + b"".join(struct.pack("<I", o) for o in offsets)
    return head + b"".join(entries)


def shorts(values):
    return struct.pack(">%dh" % len(values), *values)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def load_json(name):
    with open(os.path.join(SRC, name), encoding="utf-8") as f:
        return json.load(f)


# ---------------------------------------------------------------- atlas

class Atlas:
    """Collects frame pictures; identical pictures share one region. Shelf packing."""

    def __init__(self):
        self.keys = {}     # picture key -> region index
        self.pics = []     # (w, h, painter)

    def add(self, key, w, h, painter):
        if key not in self.keys:
            self.keys[key] = len(self.pics)
            self.pics.append((w, h, painter))
        return self.keys[key]

    def build(self):
        area = sum(w * h for w, h, p in self.pics)
        width = max([w for w, h, p in self.pics] + [int(math.sqrt(area) * 1.2)])
        order = sorted(range(len(self.pics)), key=lambda i: -self.pics[i][1])
        place, x, y, shelf = {}, 0, 0, 0
        for i in order:
            w, h, _ = self.pics[i]
            if x + w > width:
                x, y, shelf = 0, y + shelf, 0
            place[i] = (x, y)
            x += w
            shelf = max(shelf, h)
        canvas = Canvas(width, max(1, y + shelf))
        for i, (w, h, painter) in enumerate(self.pics):
            painter(canvas, place[i][0], place[i][1])
        return canvas.png(), [place[i] + self.pics[i][:2] for i in range(len(self.pics))]


def flat(w, h, fill, border=True):
    c = color(fill)
    key = ("flat", w, h, c, border)
    return key, w, h, lambda canvas, x, y: canvas.rect(x, y, w, h, c, border)


# ---------------------------------------------------------------- images

def build_images(art):
    for name, entries in art["images"].items():
        out = []
        for e in entries:
            c = Canvas(e["w"], e["h"])
            if "band" in e:
                top, fill = e["band"]
                c.rect(0, top, e["w"], e["h"] - top, color(fill), border=False)
            else:
                c.rect(0, 0, e["w"], e["h"], color(e["fill"]), border=False)
            out.append(c.png())
        write(name, pack(out))


# ---------------------------------------------------------------- sheets

def read_digits(name):
    glyphs, cur = {}, None
    with open(os.path.join(SRC, name), encoding="utf-8") as f:
        for line in f:
            line = line.strip()
            if not line or line.startswith(";"):
                continue
            if line.isdigit():
                cur = int(line)
                glyphs[cur] = []
            else:
                glyphs[cur].append(line)
    return glyphs


def frame_numbers(spec):
    if "-" in spec:
        a, b = spec.split("-")
        return range(int(a), int(b) + 1)
    return [int(spec)]


def build_sheet(sid, spec):
    atlas = Atlas()
    frames = [None] * spec["count"]
    for key, f in spec["frames"].items():
        for n in frame_numbers(key):
            frames[n] = atlas.add(*flat(f["w"], f["h"], f["fill"], f.get("border", True)))
    d = spec.get("digits")
    if d:
        glyphs = read_digits(d["font"])
        ink = color(d["color"])
        for digit in range(10):
            rows = glyphs[digit]

            def paint(canvas, x, y, rows=rows):
                for j, row in enumerate(rows):
                    for i, ch in enumerate(row):
                        if ch == "#":
                            canvas.px[y + d["y"] + j][x + d["x"] + i] = ink
            frames[d["first"] + digit] = atlas.add(("digit", digit), d["w"], d["h"], paint)
    blank = atlas.add(("blank",), 1, 1, lambda canvas, x, y: None)
    frames = [blank if f is None else f for f in frames]
    png, regions = atlas.build()
    table = [len(frames)]
    for f in frames:
        table.extend(regions[f])
    write("sheet%s.bin" % sid, pack([png, shorts(table)]))


# ---------------------------------------------------------------- animation groups

def anchor_point(anchor, bw, bh):
    if isinstance(anchor, list):
        return anchor
    return {"bc": (bw // 2, bh), "c": (bw // 2, bh // 2), "tc": (bw // 2, 0), "bl": (0, bh)}[anchor]


def expand_actions(spec, base):
    out = []
    for a in spec["actions"]:
        for k in range(a.get("count", 1)):
            fill = color(a["fill"]) if "fill" in a else lighter(base, a.get("shade", 0) * k)
            out.append((a, fill))
    return out


def build_group(gid, spec, base):
    atlas = Atlas()
    frames, actions = [], []
    for a, fill in expand_actions(spec, base):
        bw, bh = a["box"]
        ax, ay = anchor_point(a.get("anchor", "bc"), bw, bh)
        widths = a.get("widths", [bw] * a["n"])
        seq = []
        for w in widths:
            region = atlas.add(("flat", w, bh, fill, True),
                               w, bh, lambda canvas, x, y, w=w, h=bh, c=fill: canvas.rect(x, y, w, h, c))
            # the frame is centred in its box, so the anchor moves by the left margin
            frames.append((region, ax - (bw - w) // 2, ay))
            seq.append(len(frames) - 1)
        actions.append(seq)
    png, regions = atlas.build()
    table = [len(frames)]
    for region, ax, ay in frames:
        table.extend(regions[region] + (ax, ay))
    table.append(len(actions))
    for seq in actions:
        table.append(len(seq))
        table.extend(seq)
    write("anim%d.bin" % gid, pack([png, shorts(table)]))


def build_art():
    art = load_json("art.json")
    build_images(art)
    for sid, spec in art["sheets"].items():
        build_sheet(sid, spec)
    for spec in art["groups"]:
        for gid, fill in zip(spec["ids"], spec["fills"]):
            build_group(gid, spec, color(fill))


# ---------------------------------------------------------------- strings

def build_strings():
    out = []
    for src, per_page, x, y, lh in STRINGS:
        with open(os.path.join(SRC, src), encoding="utf-8") as f:
            lines = f.read().rstrip("\n").split("\n")
        data = "\r\n".join(lines).encode("utf-16-le")
        head = struct.pack("<HBBBBH", len(lines), per_page, x, y, lh, len(data))
        out.append(head + data)
    write("string.bin", pack(out))


# ---------------------------------------------------------------- properties (xml.bin)

def value(items):
    """A list value: its items joined with ASCII ','."""
    return ",".join(str(v) for v in items)


def property_entry(props):
    lines = ['<property name="%s" value="%s"/>' % kv for kv in props]
    return b"\xff\xfe" + "\r\n".join(lines).encode("utf-16-le")


def build_properties():
    data = load_json("data.json")
    g = data["global"]
    entries = [property_entry([(k, value(v)) for k, v in g.items() if not k.startswith("_")])]
    for place in data["places"]:
        props = []
        for key in ("name1", "name2", "robot1Level", "robot2Level", "dialog1", "dialog2"):
            v = place[key]
            props.append((key, value(v if isinstance(v, list) else [v])))
        entries.append(property_entry(props))
    write("xml.bin", pack(entries))


# ---------------------------------------------------------------- sounds

def vlq(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def midi(spec):
    tpq = 96
    ev = bytearray()
    ev += vlq(0) + b"\xff\x51\x03" + (500000).to_bytes(3, "big")  # 120 bpm
    ev += vlq(0) + bytes([0xC0, spec["program"]])
    for key, beats in spec["notes"]:
        ev += vlq(0) + bytes([0x90, key, 96])
        ev += vlq(int(beats * tpq)) + bytes([0x80, key, 0])
    ev += vlq(0) + b"\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, tpq)
            + b"MTrk" + struct.pack(">I", len(ev)) + bytes(ev))


def wav(spec):
    rate = 8000
    n = rate * spec["ms"] // 1000
    fade = rate // 100  # 10 ms
    samples = bytearray()
    for i in range(n):
        amp = min(1.0, i / fade, (n - 1 - i) / fade)
        samples.append(int(128 + 90 * amp * math.sin(2 * math.pi * spec["freq"] * i / rate)))
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    body = b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", n) + bytes(samples)
    return b"RIFF" + struct.pack("<I", len(body)) + body


def build_sounds():
    s = load_json("sounds.json")
    for name, spec in s["midi"].items():
        write(name, midi(spec))
    for name, spec in s["wav"].items():
        write(name, wav(spec))


def main():
    build_art()
    build_strings()
    build_properties()
    build_sounds()


if __name__ == "__main__":
    main()
