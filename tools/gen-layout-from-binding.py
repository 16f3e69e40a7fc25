#!/usr/bin/env python3
# Writes a layout with exactly the views a committed databinding class binds (flat, under its root type).
"""Writes res/layout/<name>.xml holding exactly the views that a committed binding class binds."""
import re, sys, os
root_dir = sys.argv[1]
for bname in sys.argv[2:]:
    src = open(f'{root_dir}/src/main/java/com/fenritor/bluetooth/databinding/{bname}.java').read()
    imports = dict((m.group(1).split('.')[-1], m.group(1)) for m in re.finditer(r'^import ([\w.]+);', src, re.M))
    layout = re.search(r'R\.layout\.(\w+)', src).group(1)
    root_t = re.search(r'public (\w+) getRoot\(\)', src).group(1)
    views = []
    last = None
    for line in src.split('\n'):
        m = re.search(r'\bid = R\.id\.(\w+);', line)
        if m: last = m.group(1)
        m = re.search(r'(\w+) \w+ = (?:\((\w+)\) )?ViewBindings\.findChildViewById\(rootView, (?:R\.id\.(\w+)|id)\)', line)
        if m:
            t = m.group(2) or m.group(1)
            vid = m.group(3) or last
            if vid not in [v[1] for v in views]:
                views.append((t, vid))
    def fq(t):
        f = imports.get(t, t)
        if f.startswith('android.widget.') or f.startswith('android.view.') or f.startswith('android.webkit.'):
            return t
        return f
    ind = '    '
    body = []
    for t, vid in views:
        attrs = [f'android:id="@+id/{vid}"', 'android:layout_width="wrap_content"', 'android:layout_height="wrap_content"']
        if t in ('ProgressBar',):
            body.insert(0, '')  # keep order
            body.pop(0)
            attrs.insert(0, 'style="?android:attr/progressBarStyleHorizontal"')
        body.append(f'{ind}<{fq(t)}\n{ind}    ' + f'\n{ind}    '.join(attrs) + ' />\n')
    rt = fq(root_t)
    scroll = root_t in ('ScrollView', 'NestedScrollView', 'HorizontalScrollView')
    out = ['<?xml version="1.0" encoding="utf-8"?>\n',
           f'<{rt} xmlns:android="http://schemas.android.com/apk/res/android"\n',
           '    android:layout_width="match_parent"\n    android:layout_height="match_parent"']
    if root_t in ('LinearLayout',):
        out.append('\n    android:orientation="vertical"')
    out.append('>\n\n')
    if scroll:
        out.append('    <LinearLayout\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content"\n        android:orientation="vertical">\n\n')
        body = [ '    ' + b.replace('\n', '\n    ').rstrip(' ') for b in body]
    out.append('\n'.join(body))
    if scroll:
        out.append('\n    </LinearLayout>\n')
    out.append(f'\n</{rt}>\n')
    path = f'{root_dir}/src/main/res/layout/{layout}.xml'
    open(path, 'w').write(''.join(out))
    print(path, root_t, len(views))
