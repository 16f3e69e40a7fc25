#!/usr/bin/env python3
# Placeholder bitmaps for the drawables that the compass views decode with BitmapFactory
# (HuaceCompassView, NavCompassView) and the
# direction/fill-cut marks that the stakeout screens set on their ImageViews: one solid shape each, written as PNG with zlib alone.
import struct, zlib, sys, os

def png(path, size, inside, rgba):
    rows = b''
    for y in range(size):
        rows += b'\x00' + b''.join(bytes(rgba) if inside(x + 0.5, y + 0.5, size) else b'\x00\x00\x00\x00' for x in range(size))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

def circle(x, y, s):
    r = s / 2
    return (x - r) ** 2 + (y - r) ** 2 <= r * r

def ring(x, y, s):
    r = s / 2
    d = (x - r) ** 2 + (y - r) ** 2
    return (r - s / 12) ** 2 <= d <= r * r

def up_triangle(x, y, s):
    return y >= s * 0.1 and abs(x - s / 2) <= (y - s * 0.1) / 2

def right_triangle(x, y, s):
    return up_triangle(y, s - x, s)

def down_triangle(x, y, s):
    return up_triangle(x, s - y, s)

def diamond(x, y, s):
    return abs(x - s / 2) + abs(y - s / 2) <= s / 2

out = sys.argv[1] if len(sys.argv) > 1 else 'src/main/res/drawable-nodpi'
os.makedirs(out, exist_ok=True)
png(f'{out}/image_compass.png', 96, ring, (60, 60, 60, 255))
png(f'{out}/stakeout_ref_north.png', 32, up_triangle, (220, 40, 40, 255))
png(f'{out}/stakeout_ref_point.png', 32, diamond, (30, 120, 220, 255))
png(f'{out}/stakeout_ref_sun.png', 32, circle, (250, 180, 0, 255))
png(f'{out}/stakeout_ref_mark_small_point.png', 16, diamond, (30, 120, 220, 255))
png(f'{out}/stakeout_ref_mark_small_sun.png', 16, circle, (250, 180, 0, 255))
png(f'{out}/navigation_target_compass_small.png', 24, up_triangle, (220, 40, 40, 255))
png(f'{out}/navigation_up_mark.png', 24, up_triangle, (30, 120, 220, 255))
png(f'{out}/navigation_right_mark.png', 24, right_triangle, (30, 120, 220, 255))
png(f'{out}/nav_mark_fill.png', 24, up_triangle, (40, 160, 60, 255))
png(f'{out}/nav_mark_cut.png', 24, down_triangle, (220, 40, 40, 255))
