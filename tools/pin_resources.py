#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml: every id that res/ uses is declared, and every
resource that res/ defines is pinned to the number the committed R.java gives it.
Run from the project root after adding or removing a resource."""
import os, re, sys
import xml.etree.ElementTree as ET

RES = 'src/main/res'
r = {}
kind = None
for line in open('src/main/java/com/norveno/fit/R.java'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m and kind != 'styleable':
        r.setdefault(kind, {})[m.group(1)] = m.group(2)

defined, used_ids, style_names = {}, set(), {}
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
               'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'attr': 'attr', 'bool': 'bool'}
for d in sorted(os.listdir(RES)):
    base = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if base == 'values':
            if f in ('public.xml', 'ids.xml'):
                continue
            for el in ET.parse(path).getroot():
                t = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag)
                if el.tag == 'declare-styleable':
                    for a in el.findall('attr'):
                        defined.setdefault('attr', set()).add(a.get('name'))
                elif t == 'id':
                    used_ids.add(el.get('name'))
                elif t:
                    name = el.get('name').replace('.', '_')
                    style_names[name] = el.get('name')
                    defined.setdefault(t, set()).add(name)
        else:
            defined.setdefault(base, set()).add(f.split('.')[0])
            if f.endswith('.xml'):
                used_ids.update(re.findall(r'@\+?id/(\w+)', open(path).read()))

used_ids = {i for i in used_ids if i in r.get('id', {})}
with open(os.path.join(RES, 'values', 'ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')
defined['id'] = used_ids

with open(os.path.join(RES, 'values', 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t in sorted(defined):
        for n in sorted(defined[t]):
            if n in r.get(t, {}):
                out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, style_names.get(n, n), r[t][n]))
            else:
                print('not in R.java, left unpinned: %s/%s' % (t, n), file=sys.stderr)
    out.write('</resources>\n')
