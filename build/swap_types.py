#!/usr/bin/env python3
"""Swaps two resource type ids (for example 0x01 and 0x03) in an aapt output: resources.arsc and
every compiled XML file of the .ap_ zip, and the generated R.java files.

Debian's aapt (v1) insists that attr is type 0x01, while the committed R.java has anim at 0x01 and
attr at 0x03. The build lets aapt give them the swapped ids, then swaps them back here.
Usage: swap_types.py A B resources.ap_ gen-dir
"""
import os, re, struct, sys, zipfile

A, B = int(sys.argv[1], 0), int(sys.argv[2], 0)
PKG = 0x7f


def swap_id(v):
    if v >> 24 == PKG and (v >> 16) & 0xff in (A, B):
        t = B if (v >> 16) & 0xff == A else A
        return (v & 0xff00ffff) | (t << 16)
    return v


def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def fix_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32; references and attributes carry ids.
    if buf[off + 3] in (0x01, 0x02, 0x07, 0x08):
        fix_u32(buf, off + 4)


def chunks(buf, start, end):
    while start < end:
        ctype, hsize, size = struct.unpack_from('<HHI', buf, start)
        yield start, ctype, hsize, size
        start += size


def fix_string_pool_order(buf, off):
    # The package's type-name pool: name i belongs to type i+1, so swap the two names' offsets.
    hsize = struct.unpack_from('<H', buf, off + 2)[0]
    o1, o2 = off + hsize + 4 * (A - 1), off + hsize + 4 * (B - 1)
    v1, v2 = struct.unpack_from('<I', buf, o1)[0], struct.unpack_from('<I', buf, o2)[0]
    struct.pack_into('<I', buf, o1, v2)
    struct.pack_into('<I', buf, o2, v1)


def fix_type(buf, off, hsize, size):
    count, entries_start = struct.unpack_from('<II', buf, off + 12)
    for i in range(count):
        e = struct.unpack_from('<I', buf, off + hsize + 4 * i)[0]
        if e == 0xffffffff:
            continue
        p = off + entries_start + e
        esize, flags = struct.unpack_from('<HH', buf, p)
        if flags & 0x0001:  # a bag: parent, count, then (name, value) pairs
            fix_u32(buf, p + 8)
            n = struct.unpack_from('<I', buf, p + 12)[0]
            for k in range(n):
                fix_u32(buf, p + esize + 12 * k)
                fix_value(buf, p + esize + 12 * k + 4)
        else:
            fix_value(buf, p + esize)


def fix_arsc(data):
    buf = bytearray(data)
    for off, ctype, hsize, size in chunks(buf, 12, len(buf)):
        if ctype != 0x0200:
            continue
        type_strings = struct.unpack_from('<I', buf, off + 268)[0]
        fix_string_pool_order(buf, off + type_strings)
        for c, ct, ch, cs in chunks(buf, off + hsize, off + size):
            if ct in (0x0201, 0x0202):
                if buf[c + 8] in (A, B):
                    buf[c + 8] = B if buf[c + 8] == A else A
                if ct == 0x0201:
                    fix_type(buf, c, ch, cs)
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    for off, ctype, hsize, size in chunks(buf, 8, len(buf)):
        if ctype == 0x0180:  # resource map of attribute names
            for p in range(off + hsize, off + size, 4):
                fix_u32(buf, p)
        elif ctype == 0x0102:  # start element: each attribute's typed value
            start, asize, acount = struct.unpack_from('<HHH', buf, off + hsize + 8)
            for k in range(acount):
                fix_value(buf, off + hsize + start + asize * k + 12)
        elif ctype == 0x0104:  # CDATA typed value
            fix_value(buf, off + hsize + 4)
    return bytes(buf)


ap, gen = sys.argv[3], sys.argv[4]
with zipfile.ZipFile(ap) as zin:
    items = [(info, zin.read(info.filename)) for info in zin.infolist()]
with zipfile.ZipFile(ap + '.tmp', 'w') as zout:
    for info, data in items:
        if info.filename == 'resources.arsc':
            data = fix_arsc(data)
        elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
            data = fix_xml(data)
        zout.writestr(info, data)
os.replace(ap + '.tmp', ap)

pattern = re.compile(r'0x7f(%02x|%02x)([0-9a-f]{4})' % (A, B))
for root, _, files in os.walk(gen):
    for f in files:
        if f == 'R.java':
            path = os.path.join(root, f)
            text = open(path).read()
            text = pattern.sub(lambda m: '0x7f%02x%s' % (B if int(m.group(1), 16) == A else A, m.group(2)), text)
            open(path, 'w').write(text)
