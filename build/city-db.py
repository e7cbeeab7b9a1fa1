#!/usr/bin/env python3
"""Writes src/main/res/raw/city.db, the small province/city/district table DBManager copies and
ReciveInfoActivity's pickers read: T_CITY(id, cityname, fatherid), provinces have fatherid 0,
cityname is stored as UTF-8 bytes (the caller reads it with getBlob). Run once: python3 build/city-db.py
"""
import os, sqlite3

AREAS = {
    '北京市': {'北京市': ['东城区', '西城区', '朝阳区', '海淀区']},
    '上海市': {'上海市': ['黄浦区', '徐汇区', '浦东新区']},
    '广东省': {'广州市': ['越秀区', '天河区', '海珠区'], '深圳市': ['福田区', '南山区', '宝安区']},
    '四川省': {'成都市': ['锦江区', '青羊区', '武侯区', '成华区'], '绵阳市': ['涪城区', '游仙区']},
}

path = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw', 'city.db')
if os.path.exists(path):
    os.remove(path)
db = sqlite3.connect(path)
db.execute('CREATE TABLE T_CITY (id INTEGER PRIMARY KEY, cityname BLOB NOT NULL, fatherid INTEGER NOT NULL)')
next_id = 1


def add(name, father):
    global next_id
    db.execute('INSERT INTO T_CITY VALUES (?, ?, ?)', (next_id, name.encode('utf-8'), father))
    next_id += 1
    return next_id - 1


for province, cities in AREAS.items():
    p = add(province, 0)
    for city, districts in cities.items():
        c = add(city, p)
        for district in districts:
            add(district, c)
db.execute('CREATE INDEX T_CITY_FATHER ON T_CITY (fatherid)')
db.commit()
db.execute('VACUUM')
db.close()
