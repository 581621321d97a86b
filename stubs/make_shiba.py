# Writes the placeholder Spine asset in stubs/assets/shiba/v1/ (made for this project, not an
# exported dog): shiba.skel in the binary form that spine-libgdx 4.0 reads (one bone, one slot
# with a 64x64 region attachment "body", skins default and dog2, animations idle, happy, walk and
# sleep that turn the bone), shiba.atlas with one page and one region, and shiba.png.
import os, struct, subprocess, sys

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'assets', 'shiba', 'v1')

def varint(n):
    b = b''
    while True:
        if n < 0x80:
            return b + bytes([n])
        b += bytes([n & 0x7F | 0x80])
        n >>= 7

def string(s):
    data = s.encode('utf-8')
    return varint(len(data) + 1) + data

f = lambda *v: b''.join(struct.pack('>f', x) for x in v)
region = varint(0) + bytes([0]) + varint(0) + f(0, 0, 0, 1, 1, 64, 64) + struct.pack('>I', 0xFFFFFFFF)
skel = struct.pack('>q', 0) + string('4.0.64') + f(-32, -32, 64, 64) + b'\0'
skel += varint(2) + string('body') + string('dog2')                    # strings: ref 1, ref 2
skel += varint(1) + string('root') + f(0, 0, 0, 1, 1, 0, 0, 0) + varint(0) + b'\0'
skel += varint(1) + string('body') + varint(0) + struct.pack('>Ii', 0xFFFFFFFF, -1) + varint(1) + varint(0)
skel += varint(0) * 3                                                   # no constraints
skel += varint(1) + varint(0) + varint(1) + varint(1) + region          # default skin
skel += varint(1) + varint(2) + varint(0) * 4 + varint(1) + varint(0) + varint(1) + varint(1) + region
skel += varint(0)                                                       # no events
anims = [('idle', 1.0, 5), ('happy', 0.5, 20), ('walk', 0.6, -10), ('sleep', 2.0, 2)]
skel += varint(len(anims))
for name, time, degrees in anims:
    skel += string(name) + varint(1) + varint(0)                        # one timeline, no slot ones
    skel += varint(1) + varint(0) + varint(1) + bytes([0]) + varint(2) + varint(0)
    skel += f(0, 0, time, degrees) + bytes([0])                         # rotate, two linear frames
    skel += varint(0) * 6                                               # ik .. draw order, events
open(os.path.join(out, 'shiba.skel'), 'wb').write(skel)
open(os.path.join(out, 'shiba.atlas'), 'w').write(
    'shiba.png\nsize: 64,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n'
    'body\n  bounds: 0,0,64,64\n')
