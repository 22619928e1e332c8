"""Writes a placeholder PNG: one solid shape (rect, circle or round) in one colour on a clear ground.

usage: python3 build/placeholder.py OUT.png SIZE #RRGGBB[AA] [rect|circle|round] [WIDTHxHEIGHT]
"""
import struct, sys, zlib


def png(path, w, h, rgba, shape):
    rows = []
    r = min(w, h) / 2
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            dx, dy = x + 0.5 - w / 2, y + 0.5 - h / 2
            if shape == 'circle':
                inside = dx * dx + dy * dy <= r * r
            elif shape == 'round':
                k = min(w, h) / 4
                cx, cy = max(abs(dx) - (w / 2 - k), 0), max(abs(dy) - (h / 2 - k), 0)
                inside = cx * cx + cy * cy <= k * k
            else:
                inside = True
            row += bytes(rgba) if inside else b'\0\0\0\0'
        rows.append(bytes(row))

    def chunk(kind, data):
        c = kind + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
    data += chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)


if __name__ == '__main__':
    out, size, colour = sys.argv[1], int(sys.argv[2]), sys.argv[3].lstrip('#')
    shape = sys.argv[4] if len(sys.argv) > 4 else 'rect'
    w, h = (int(v) for v in sys.argv[5].split('x')) if len(sys.argv) > 5 else (size, size)
    rgba = bytes.fromhex(colour + ('' if len(colour) == 8 else 'ff'))
    png(out, w, h, rgba, shape)
