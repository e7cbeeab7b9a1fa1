#!/usr/bin/python3
"""Writes a plain placeholder for each drawable that the code or a layout names and src/main/res
lacks: one solid shape each (PNG), a word on the ones that stand on buttons, and two-state selectors
for the ones that show a control's state. Art is not drawn or fetched: these only stand in for it.

Dev-time tool, run by hand after adding layouts: /usr/bin/python3 build/placeholders.py
(needs Debian's python3-pil and fonts-wqy-microhei); then python3 build/public-ids.py.
"""
import glob, hashlib, os, re
from PIL import Image, ImageDraw, ImageFont

BASE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(BASE, 'src', 'main', 'res')
FONT = '/usr/share/fonts/truetype/wqy/wqy-microhei.ttc'
# Drawables on buttons that have no text of their own: the placeholder carries the word.
WORDS = {'actionbar_back': '返回', 'actionbar_cart': '购物车', 'actionbar_share': '分享',
         'actionbar_msg': '消息', 'add': '+', 'btn_delete': '删除', 'delet_recive': '删除',
         'iconfont_xiaoxi': '消息', 'icon_right': '√', 'icon_wrong': '×', 'tuan': '团', 'pai': '拍',
         'daiti': '代提'}
# Drawables that show a control's state: checked or selected against plain.
SELECTORS = ('selector', 'checkbox')
# Backgrounds and default pictures are rectangles; the rest (icons, marks) are circles.
RECT = ('_bg', 'bg_', 'default', 'pic', 'back1', 'title', 'img')
# The property-fee order row's picture: TenementOrderFragment names it by number (0x7f0201d9).
EXTRA = ('tenement_order_pic',)


def colour(name):
    h = hashlib.md5(name.encode()).digest()
    return (60 + h[0] % 140, 60 + h[1] % 140, 60 + h[2] % 140)


def png(name):
    c = colour(name)
    word = WORDS.get(name)
    rect = any(k in name for k in RECT)
    w, h = (96, 48) if word and len(word) > 1 else (48, 48)
    img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    if name == 'transparent_img':
        pass
    elif rect or word:
        d.rounded_rectangle([0, 0, w - 1, h - 1], radius=6, fill=c)
    else:
        d.ellipse([2, 2, w - 3, h - 3], fill=c)
    if word:
        font = ImageFont.truetype(FONT, 22)
        box = d.textbbox((0, 0), word, font=font)
        d.text(((w - box[2] + box[0]) / 2 - box[0], (h - box[3] + box[1]) / 2 - box[1]), word,
               fill=(255, 255, 255), font=font)
    img.save(os.path.join(RES, 'drawable', name + '.png'), optimize=True)


def selector(name):
    on, off = colour(name), (200, 200, 200)
    shape = ('<shape android:shape="oval"><solid android:color="#%02X%02X%02X" />'
             '<size android:width="24dp" android:height="24dp" /></shape>')
    with open(os.path.join(RES, 'drawable', name + '.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<!-- Placeholder: coloured when checked or selected, grey otherwise. -->\n'
                '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '    <item android:state_checked="true">%s</item>\n'
                '    <item android:state_selected="true">%s</item>\n'
                '    <item>%s</item>\n</selector>\n' % (shape % on, shape % on, shape % off))


def main():
    names = set(EXTRA)
    for path in glob.glob(os.path.join(BASE, 'src', 'main', 'java', '**', '*.java'), recursive=True):
        if not re.search(r'/R(\.\d)?\.java$', path):
            names |= set(re.findall(r'\bR\.drawable\.(\w+)', open(path, encoding='utf-8').read()))
    for path in glob.glob(os.path.join(RES, '**', '*.xml'), recursive=True):
        names |= set(re.findall(r'@drawable/(\w+)', open(path, encoding='utf-8').read()))
    have = {os.path.splitext(f)[0] for d in glob.glob(os.path.join(RES, 'drawable*')) for f in os.listdir(d)}
    os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
    for name in sorted(names - have):
        (selector if any(k in name for k in SELECTORS) else png)(name)
        print('placeholder:', name)


if __name__ == '__main__':
    main()
