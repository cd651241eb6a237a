#!/usr/bin/env python3
"""Writes the placeholder pictures of the photo editor's built-in frames and poster templates into
src/main/assets/galleryfolder/ (listed by frame_make.json and template_new_make.json there).
A frame is a solid ring on a clear picture, unpacked as frame/<name>/frame; a poster template is a
solid band on a clear picture, packed as template/<name>.zip holding "frame"."""
import os
import struct
import zipfile
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'galleryfolder')


def png(width, height, pixel):
    rows = b''.join(b'\x00' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    header = struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', header) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')


CLEAR = (0, 0, 0, 0)


def ring(colour, thickness, size=120):
    def pixel(x, y):
        inside = thickness <= x < size - thickness and thickness <= y < size - thickness
        return CLEAR if inside else colour + (255,)
    return png(size, size, pixel)


def band(colour, top, bottom, width=90, height=120):
    return png(width, height, lambda x, y: colour + (255,) if top <= y < bottom else CLEAR)


FRAMES = {
    'ring_magenta': ring((255, 0, 255), 12),
    'ring_cyan': ring((0, 255, 255), 20),
    'ring_black': ring((0, 0, 0), 8),
}
POSTERS = {
    'band_navy': band((20, 20, 110), 90, 120),
    'band_teal': band((0, 128, 128), 0, 30),
}

for name, data in FRAMES.items():
    folder = os.path.join(ROOT, 'frame', name)
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'frame'), 'wb') as out:
        out.write(data)

os.makedirs(os.path.join(ROOT, 'template'), exist_ok=True)
for name, data in POSTERS.items():
    with zipfile.ZipFile(os.path.join(ROOT, 'template', name + '.zip'), 'w') as archive:
        archive.writestr(zipfile.ZipInfo('frame', (2020, 1, 1, 0, 0, 0)), data)
