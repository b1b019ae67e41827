#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): turns the AAR libraries and the app's res/ and
assets/ into what Robolectric loads.

1. Unpacks each AAR copied to target/aars: its classes go to target/classes (androidx.test's to
   target/test-classes), its res/ is mended for Debian's aapt1.
2. Pins every resource of the given R.java files (io.alvarix.signage.usb, androidx.recyclerview)
   at its id in a generated public.xml, with the type byte lowered by 3: those ids follow aapt2's
   type layout (attr = 0x04), and aapt1 always makes attr the first type.
3. Runs aapt once over the app and library resources.
4. Raises every 0x7f type id by 3 in the resource package and in the library R sources, so that
   all ids equal the given R.java files. aapt's own R for the two given packages is not kept.

Usage: resources.py PROJECT_DIR TARGET_DIR
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

SHIFT = 3 << 16
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GIVEN_R = ['io/alvarix/signage/usb/R.java', 'androidx/recyclerview/R.java']
PLACEHOLDER_TYPES = ['placeholder1', 'placeholder2', 'placeholder3']


def shifted(value):
    return value + SHIFT if value >> 24 == 0x7f else value


def unpack_aars(target, work):
    """Returns [(res_dir, package)] of the AARs that have resources."""
    libs = []
    aars = os.path.join(target, 'aars')
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        out = os.path.join(work, 'aar', name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            aar.extractall(out)
        classes = os.path.join(target, 'test-classes' if name.startswith('androidx.test') else 'classes')
        jars = [os.path.join(out, 'classes.jar')]
        libdir = os.path.join(out, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF')])
        res = os.path.join(out, 'res')
        rtxt = os.path.join(out, 'R.txt')
        if os.path.isdir(res) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            package = re.search(r'package="([^"]+)"', read(os.path.join(out, 'AndroidManifest.xml'))).group(1)
            mend_res(res)
            libs.append((res, package))
    return libs


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def mend_res(res):
    """aapt1 knows no <id name/> in values, nor a format on an android: attr in a styleable."""
    for root, _, files in os.walk(res):
        if not os.path.basename(root).startswith('values'):
            continue
        for f in files:
            path = os.path.join(root, f)
            text = read(path)
            mended = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            mended = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', mended)
            if mended != text:
                write(path, mended)


def xml_files(res_dirs):
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                yield os.path.basename(root), f, os.path.join(root, f)


def defined_resources(res_dirs):
    """Maps (type, R field name) to the resource's own name, for every resource the dirs define."""
    found = {}
    array_tags = {'string-array': 'array', 'integer-array': 'array'}
    for folder, f, path in xml_files(res_dirs):
        kind = folder.split('-')[0]
        if kind != 'values':
            name = f.split('.')[0]
            found[(kind, name)] = name
            if f.endswith('.xml'):
                for i in re.findall(r'@\+id/([\w.]+)', read(path)):
                    found[('id', i)] = i
            continue
        for el in ET.parse(path).getroot():
            name = el.get('name')
            if not name:
                continue
            if el.tag == 'declare-styleable':
                for attr in el.iter('attr'):
                    if not attr.get('name').startswith('android:'):
                        found[('attr', attr.get('name'))] = attr.get('name')
                continue
            kind = el.get('type') if el.tag == 'item' else array_tags.get(el.tag, el.tag)
            found[(kind, name.replace('.', '_'))] = name
    return found


def given_ids(java):
    """(type, name, id) of each non-styleable field of a given R.java."""
    ids, kind = [], None
    for line in read(java).splitlines():
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            ids.append((kind, m.group(1), int(m.group(2))))
    return ids


def write_public_xml(project, res_dirs, path):
    defined = defined_resources(res_dirs)
    lines = []
    for given in GIVEN_R:
        for kind, name, rid in given_ids(os.path.join(project, 'src/main/java', given)):
            if (kind, name) in defined:
                lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined[(kind, name)], rid - SHIFT))
    write(path, '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))


def declare_ids(res_dirs, path):
    """aapt1 wants an id declared in values before a layout's @id/x (Material's use them before
    their @+id/x) and before public.xml pins it."""
    ids = set()
    for folder, f, p in xml_files(res_dirs):
        if f.endswith('.xml'):
            ids.update(re.findall(r'"@\+?id/([\w.]+)"', read(p)))
    items = ''.join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    write(path, '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n' % items)


# ---- raising the type ids of the resource package by 3 ----

def shift_value(data, at):
    """A Res_value at `at`: references and attribute references (plain or dynamic) are shifted."""
    data_type = data[at + 3]
    if data_type in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into('<I', data, at + 4, shifted(struct.unpack_from('<I', data, at + 4)[0]))


def shift_type_chunk(chunk):
    header_size, = struct.unpack_from('<H', chunk, 2)
    chunk[8] += 3
    count, entries_start = struct.unpack_from('<II', chunk, 12)
    for i in range(count):
        offset, = struct.unpack_from('<I', chunk, header_size + 4 * i)
        if offset == 0xFFFFFFFF:
            continue
        entry = entries_start + offset
        size, flags = struct.unpack_from('<HH', chunk, entry)
        if flags & 0x0001:
            parent, n = struct.unpack_from('<II', chunk, entry + 8)
            struct.pack_into('<I', chunk, entry + 8, shifted(parent))
            for m in range(n):
                item = entry + size + 12 * m
                struct.pack_into('<I', chunk, item, shifted(struct.unpack_from('<I', chunk, item)[0]))
                shift_value(chunk, item + 4)
        else:
            shift_value(chunk, entry + size)


def read_string_pool(chunk):
    header_size, size = struct.unpack_from('<HI', chunk, 2)
    count, styles, flags, strings_start, _ = struct.unpack_from('<IIIII', chunk, 8)
    utf8 = flags & 0x100
    result = []
    for i in range(count):
        at = strings_start + struct.unpack_from('<I', chunk, header_size + 4 * i)[0]
        if utf8:
            at += 2 if chunk[at] & 0x80 else 1
            n = chunk[at]
            if n & 0x80:
                n = ((n & 0x7f) << 8) | chunk[at + 1]
                at += 1
            result.append(bytes(chunk[at + 1:at + 1 + n]).decode('utf-8'))
        else:
            n, = struct.unpack_from('<H', chunk, at)
            if n & 0x8000:
                n = ((n & 0x7fff) << 16) | struct.unpack_from('<H', chunk, at + 2)[0]
                at += 2
            result.append(bytes(chunk[at + 2:at + 2 + 2 * n]).decode('utf-16-le'))
    return result, flags


def write_string_pool(strings, flags):
    data = bytearray()
    offsets = []
    for s in strings:
        offsets.append(len(data))
        if flags & 0x100:
            raw = s.encode('utf-8')
            data += bytes([len(s)]) + bytes([len(raw)]) + raw + b'\0'
        else:
            data += struct.pack('<H', len(s)) + s.encode('utf-16-le') + b'\0\0'
    while len(data) % 4:
        data += b'\0'
    strings_start = 28 + 4 * len(strings)
    size = strings_start + len(data)
    header = struct.pack('<HHIIIIII', 0x0001, 28, size, len(strings), 0, flags, strings_start, 0)
    return bytearray(header + b''.join(struct.pack('<I', o) for o in offsets) + data)


def shift_package(package):
    header_size, = struct.unpack_from('<H', package, 2)
    type_strings, last_public_type, key_strings = struct.unpack_from('<III', package, 268)
    header = bytearray(package[:header_size])
    body = bytearray()
    at = header_size
    while at < len(package):
        kind, _, size = struct.unpack_from('<HHI', package, at)
        chunk = bytearray(package[at:at + size])
        if at == type_strings:
            names, flags = read_string_pool(chunk)
            chunk = write_string_pool(PLACEHOLDER_TYPES + names, flags)
            struct.pack_into('<I', header, 268, header_size + len(body))
            struct.pack_into('<I', header, 272, last_public_type + 3 if last_public_type else 0)
        elif at == key_strings:
            struct.pack_into('<I', header, 276, header_size + len(body))
        elif kind == 0x0202:
            chunk[8] += 3
        elif kind == 0x0201:
            shift_type_chunk(chunk)
        body += chunk
        at += size
    struct.pack_into('<I', header, 4, header_size + len(body))
    return header + body


def shift_table(table):
    header_size, = struct.unpack_from('<H', table, 2)
    out = bytearray(table[:header_size])
    at = header_size
    while at < len(table):
        kind, _, size = struct.unpack_from('<HHI', table, at)
        chunk = table[at:at + size]
        out += shift_package(bytearray(chunk)) if kind == 0x0200 else chunk
        at += size
    struct.pack_into('<I', out, 4, len(out))
    return bytes(out)


def shift_xml(xml):
    xml = bytearray(xml)
    at = struct.unpack_from('<H', xml, 2)[0]
    while at < len(xml):
        kind, header_size, size = struct.unpack_from('<HHI', xml, at)
        if kind == 0x0180:
            for i in range((size - header_size) // 4):
                p = at + header_size + 4 * i
                struct.pack_into('<I', xml, p, shifted(struct.unpack_from('<I', xml, p)[0]))
        elif kind == 0x0102:
            ext = at + header_size
            start, attr_size, count = struct.unpack_from('<HHH', xml, ext + 8)
            for i in range(count):
                shift_value(xml, ext + start + attr_size * i + 12)
        elif kind == 0x0104:
            shift_value(xml, at + header_size + 4)
        at += size
    return bytes(xml)


def shift_resource_package(src, dst):
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename == 'resources.arsc':
                data = shift_table(data)
            elif info.filename.endswith('.xml') and data[:4] == b'\x03\x00\x08\x00':
                data = shift_xml(data)
            zout.writestr(info, data)


def shift_r_sources(generated, out):
    shutil.rmtree(out, ignore_errors=True)
    for root, _, files in os.walk(generated):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), generated)
            if rel in GIVEN_R:
                continue
            text = re.sub(r'0x7f([0-9a-f]{2})([0-9a-f]{4})',
                          lambda m: '0x7f%02x%s' % (int(m.group(1), 16) + 3, m.group(2)),
                          read(os.path.join(root, f)))
            write(os.path.join(out, rel), text)


def main(project, target):
    work = os.path.join(target, 'aapt')
    os.makedirs(work, exist_ok=True)
    libs = unpack_aars(target, work)

    app_res = os.path.join(work, 'res')
    shutil.rmtree(app_res, ignore_errors=True)
    shutil.copytree(os.path.join(project, 'src/main/res'), app_res)
    all_res = [app_res] + [res for res, _ in libs]
    declare_ids(all_res, os.path.join(app_res, 'values', 'declared_ids.xml'))
    write_public_xml(project, all_res, os.path.join(app_res, 'values', 'public.xml'))

    generated = os.path.join(work, 'r')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    unshifted = os.path.join(work, 'resources-aapt.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(project, 'src/main/AndroidManifest.xml'),
               '-A', os.path.join(project, 'src/main/assets'),
               '-I', FRAMEWORK, '-J', generated, '-F', unshifted,
               '--extra-packages', ':'.join(sorted({p for _, p in libs}))]
    for res in all_res:
        command += ['-S', res]
    subprocess.run(command, check=True)

    shift_resource_package(unshifted, os.path.join(work, 'resources.ap_'))
    shift_r_sources(generated, os.path.join(target, 'generated-sources', 'r'))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
