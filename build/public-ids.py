#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines keeps the id
that the first commit's R files (R.java, R.2.java ... R.9.java) give its name. aapt pins only ids
that values declare, so the layouts' ids that those files name are declared in values/ids.xml first.

Run it after adding resources: python3 build/public-ids.py
"""
import glob, os, re
import xml.etree.ElementTree as ET

BASE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(BASE, 'src', 'main', 'res')
R_DIR = os.path.join(BASE, 'src', 'main', 'java', 'com', 'garretor', 'citicfuturecity')
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
               'array': 'array', 'string-array': 'array', 'integer-array': 'array',
               'integer': 'integer', 'bool': 'bool', 'attr': 'attr'}
# Ids the code names by number rather than by R: TenementOrderFragment shows "drawable://2130837977",
# the property-fee order row's picture.
EXTRA = {('drawable', 'tenement_order_pic'): 0x7f0201d9}


def given_ids():
    ids = dict(EXTRA)
    for path in glob.glob(os.path.join(R_DIR, 'R*.java')):
        kind = None
        for line in open(path, encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'int (\w+) *= *(0x[0-9a-fA-F]+|\d+);', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined():
    found = set()
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                continue
            if name == 'public.xml':
                continue
            for el in ET.parse(path).getroot().iter():
                key = el.get('name')
                if key is None:
                    continue
                if el.tag == 'item' and el.get('type'):
                    found.add((el.get('type'), key))
                elif el.tag in VALUE_TYPES:
                    found.add((VALUE_TYPES[el.tag], key.replace('.', '_')))
                elif el.tag == 'declare-styleable':
                    found.update(('attr', a.get('name')) for a in el.findall('attr'))
    return found


def declare_layout_ids(ids):
    names = set()
    for folder in os.listdir(RES):
        if folder.split('-')[0] != 'values':
            for name in os.listdir(os.path.join(RES, folder)):
                if name.endswith('.xml'):
                    names |= set(re.findall(r'@\+id/(\w+)', open(os.path.join(RES, folder, name), encoding='utf-8').read()))
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Written by build/public-ids.py: the layouts\' ids that the first commit names. -->',
             '<resources>']
    lines += ['    <item type="id" name="%s" />' % n for n in sorted(names) if ('id', n) in ids]
    lines.append('</resources>')
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    ids = given_ids()
    declare_layout_ids(ids)
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Written by build/public-ids.py: the first commit\'s ids for the names it gives. -->',
             '<resources>']
    for kind, name in sorted(defined()):
        if (kind, name) in ids:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, ids[(kind, name)]))
    lines.append('</resources>')
    with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
