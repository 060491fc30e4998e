#!/usr/bin/env python3
"""Stand-in for the app's cloud API (accounts, device binding, device settings, messages, push
records, app version, feedback, FAQ page, files) and for the reverse geocoder that
InvitationActivity asks. Not the real service: a small server that keeps its state in memory,
starts from a JSON data file and computes every reply from that state and the request.

    python3 stubs/server/server.py DATA.json [--bind 127.0.0.1] [--https-port 443] [--http-port 80]

HTTPS and plain HTTP serve the same routes. A route is picked by the last two path segments,
whatever the host and prefix (/api, /app, /cxqj): .../binding/getbinddev. Files are served under
.../files/NAME. Replies: {"code":0,"data":...}, or {"code":N,"msg":...} on failure.
Test hooks: POST /_load?base=DIR with a data file's content replaces the state (base: the folder
that the data's relative paths start from); GET /_state returns the state in the data file format.

Data file (every key optional; data.json is an example):
  files_dir  folder of the served files, relative to the data file;  file_host  host in file URLs
  users      [{telephone, password, nickname, email, icon (file name or URL), imei, pushId, recNotice "0"|"1"}]
  tokens     {token: telephone}  (signed-in sessions; signin adds one)
  devices    [{sn, type, alias, doorPwd, lockPwd, state "online"|"offline", power, curVersion, newVersion,
               settings {voice, detect, autoPlay, powerModel, mediaModel, pirTime, pirSen},
               members [{telephone, isAdmin "0"|"1", alias, lockPermissions "0"|"1", joined (bind order)}],
               pending [telephone] (bind requests), invited [telephone], location {addr, coordinate}}]
  messages   [{id, sn, alarmType, alarmTime "yyyy-MM-dd HH:mm:ss", fileType, file (served) or fileUrl, leftPower}]
  pushes     [{id, sn, to, type, time, from}]  (content is made from the users and devices)
  version    {releaseNum, releaseCode, releaseNotes, file (the apk)};  feedback  [stored uploads]
"""
import argparse, hashlib, json, os, re, secrets, ssl, sys, threading, time, traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()
STATE = {}


class Fail(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


# Codes: 101 phone registered, 104 phone not registered, 107 no device bound, 109 new phone
# needs the SMS check; 100 bad parameter, 102 not signed in, 103 wrong password,
# 105 no such device, 106 not allowed, 108 already bound or waiting, 110 no such route.
def need(p, name):
    v = p.get(name, '')
    if v in ('', 'null'):
        raise Fail(100, 'missing parameter ' + name)
    return v


def load(data, base):
    """Start-up load and POST /_load: the whole state comes from one data file's content."""
    st = json.loads(json.dumps(data))
    st['base'] = base
    for k in ('users', 'devices', 'messages', 'pushes', 'feedback'):
        st.setdefault(k, [])
    st.setdefault('tokens', {})
    st.setdefault('version', {})
    st.setdefault('file_host', 'm.smarthome.example')
    st['uploads'] = {}
    for m in st['messages'] + st['pushes']:
        m['id'] = int(m['id'])
    with LOCK:
        STATE.clear()
        STATE.update(st)


def dump():
    return {k: v for k, v in STATE.items() if k not in ('base', 'uploads')}


def files_dir():
    return os.path.join(STATE['base'], STATE.get('files_dir', '.'))


def file_url(name, scheme='https:'):
    if not name or name.startswith(('http:', 'https:', '//')):
        return name or ''
    return '%s//%s/files/%s' % (scheme, STATE['file_host'], name)


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def find_user(phone):
    return next((u for u in STATE['users'] if u['telephone'] == phone), None)


def me(p):
    phone = STATE['tokens'].get(p.get('token', ''))
    if not phone or not find_user(phone):
        raise Fail(102, 'not signed in')
    return find_user(phone)


def device(sn):
    d = next((d for d in STATE['devices'] if d['sn'] == sn), None)
    if d is None:
        raise Fail(105, 'no such device')
    for k in ('members', 'pending', 'invited'):
        d.setdefault(k, [])
    return d


def member(d, phone):
    return next((m for m in d['members'] if m['telephone'] == phone), None)


def my_device(p, admin=False):
    u, d = me(p), device(need(p, 'sn'))
    m = member(d, u['telephone'])
    if m is None or (admin and m.get('isAdmin') != '1'):
        raise Fail(106, 'not allowed')
    return u, d, m


def join(d, m):
    """Adds member m to d. A user's devices are listed in the order he joined them (after those he
    is a member of in the data file, in its order)."""
    STATE['joins'] = STATE.get('joins', 0) + 1
    m['joined'] = STATE['joins']
    d['members'].append(m)


def admin_of(d):
    return next((m for m in d['members'] if m.get('isAdmin') == '1'), None)


def push(d, to, type_, frm):
    """A push record for user `to` about device d, of a type that PushAdapter shows."""
    new_id = max([r['id'] for r in STATE['pushes']], default=0) + 1
    STATE['pushes'].append({'id': new_id, 'sn': d['sn'], 'to': to, 'type': type_, 'time': now(), 'from': frm})


def page(records, p):
    """Newest first; since (the newest id when page 1 was asked) keeps later pages stable."""
    since = p.get('since', '')
    if since.isdigit():
        records = [r for r in records if r['id'] <= int(since)]
    records = sorted(records, key=lambda r: (r.get('alarmTime', r.get('time', '')), r['id']), reverse=True)
    num, size = int(p.get('pageNum') or 1), int(p.get('pageSize') or 20)
    top = since if since.isdigit() else str(max([r['id'] for r in records], default=0))
    return top, records[(num - 1) * size:num * size]


def info_of(u):
    return {'telephone': u['telephone'], 'nickname': u.get('nickname', ''), 'email': u.get('email', ''),
            'icon': file_url(u.get('icon', ''))}


# ---- user ----
def user_signin(p):
    u = find_user(need(p, 'username'))
    if u is None:
        raise Fail(104, 'phone not registered')
    if u.get('password') != p.get('password'):
        raise Fail(103, 'wrong password')
    imei = p.get('imei', '')
    if u.get('imei') and u['imei'] != imei and p.get('smsValidate') != '1':
        raise Fail(109, 'signed in from another phone: SMS check needed')
    u['imei'], u['pushId'] = imei, p.get('pushId', '')
    token = secrets.token_hex(16)
    STATE['tokens'][token] = u['telephone']
    return {'token': token}


def user_queryuser(p):
    if find_user(need(p, 'telephone')):
        raise Fail(101, 'phone already registered')
    raise Fail(104, 'phone not registered')


def user_register(p):
    phone, pwd = need(p, 'telephone'), need(p, 'password')
    if find_user(phone):
        raise Fail(101, 'phone already registered')
    STATE['users'].append({'telephone': phone, 'password': pwd, 'nickname': phone, 'email': '', 'icon': '',
                           'imei': '', 'pushId': '', 'recNotice': '1'})
    return {'telephone': phone}


def user_findpwd(p):
    u = find_user(need(p, 'telephone'))
    if u is None:
        raise Fail(104, 'phone not registered')
    u['password'] = need(p, 'password')
    return {}


def user_editpwd(p):
    u = me(p)
    if u.get('password') != p.get('oldPassword'):
        raise Fail(103, 'wrong password')
    u['password'] = need(p, 'newPassword')
    return {}


def user_getinfo(p):
    return info_of(me(p))


def user_improveinfo(p, files):
    u = me(p)
    old = u['telephone']
    for k in ('nickname', 'email'):
        if k in p:
            u[k] = p[k]
    if p.get('telephone') and p['telephone'] != old:
        new = p['telephone']
        if find_user(new):
            raise Fail(101, 'phone already registered')
        u['telephone'] = new
        for t, ph in STATE['tokens'].items():
            STATE['tokens'][t] = new if ph == old else ph
        for d in STATE['devices']:
            for m in d.get('members', []):
                m['telephone'] = new if m['telephone'] == old else m['telephone']
            for k in ('pending', 'invited'):
                d[k] = [new if x == old else x for x in d.get(k, [])]
        for r in STATE['pushes']:
            for k in ('to', 'from'):
                r[k] = new if r.get(k) == old else r.get(k)
    if 'icon' in files:
        name = 'icon-%s-%d.jpg' % (u['telephone'], len(STATE['uploads']) + 1)
        STATE['uploads'][name] = files['icon'][1]
        u['icon'] = name
    return info_of(u)


def user_signout(p):
    me(p)
    del STATE['tokens'][p['token']]
    return {}


# ---- binding ----
def binding_getbinddev(p):
    u = me(p)
    mine = [(d, member(d, u['telephone'])) for d in STATE['devices'] if 'members' in d]
    out = [{'sn': d['sn'], 'dev_alias': m.get('alias') or d.get('alias', ''), 'is_admin': m.get('isAdmin', '0'),
            'type': d.get('type', '')} for d, m in sorted((x for x in mine if x[1]), key=lambda x: x[1].get('joined', 0))]
    if not out:
        raise Fail(107, 'no device bound')
    return out


def binding_scanbind(p):
    u, d = me(p), device(need(p, 'sn'))
    phone = u['telephone']
    if member(d, phone) or phone in d['pending']:
        raise Fail(108, 'already bound or waiting for the admin')
    admin = admin_of(d)
    if admin is None:
        join(d, {'telephone': phone, 'isAdmin': '1', 'alias': d.get('alias', ''), 'lockPermissions': '1'})
        push(d, phone, 'activateBind', phone)
        return {'isAdmin': '1'}
    d['pending'].append(phone)
    push(d, admin['telephone'], 'scanBind', phone)
    return {'isAdmin': '0'}


def binding_agreebind(p):
    u, d, _ = my_device(p, admin=True)
    phone = need(p, 'telephone')
    if phone not in d['pending']:
        raise Fail(100, 'no bind request from ' + phone)
    d['pending'].remove(phone)
    join(d, {'telephone': phone, 'isAdmin': '0', 'alias': d.get('alias', ''), 'lockPermissions': '0'})
    push(d, phone, 'adminAgree', u['telephone'])
    return {}


def binding_acceptbind(p):
    u, d = me(p), device(need(p, 'sn'))
    if u['telephone'] not in d['invited']:
        raise Fail(106, 'not invited')
    d['invited'].remove(u['telephone'])
    join(d, {'telephone': u['telephone'], 'isAdmin': '0', 'alias': d.get('alias', ''), 'lockPermissions': '0'})
    inviter = p.get('telephone') or (admin_of(d) or {}).get('telephone')
    if inviter:
        push(d, inviter, 'acceptBind', u['telephone'])
    return {}


def binding_editalias(p):
    m = my_device(p)[2]
    m['alias'] = need(p, 'alias')
    return {}


def binding_deletebind(p):
    u, d, m = my_device(p)
    if m.get('isAdmin') == '1':
        for o in d['members']:
            if o is not m:
                push(d, o['telephone'], 'adminDeleteBind', u['telephone'])
        d['members'], d['pending'], d['invited'] = [], [], []
    else:
        d['members'].remove(m)
        if admin_of(d):
            push(d, admin_of(d)['telephone'], 'userDeleteBind', u['telephone'])
    return {}


def binding_appgetbinduser(p):
    d = my_device(p)[1]
    out = []
    for m in d['members']:
        o = find_user(m['telephone']) or {'telephone': m['telephone']}
        out.append({'isAdmin': m.get('isAdmin', '0'), 'nickname': o.get('nickname', ''), 'icon': file_url(o.get('icon', '')),
                    'telephone': m['telephone'], 'lockPermissions': m.get('lockPermissions', '0')})
    return out


def other_member(p, d):
    o = member(d, need(p, 'telephone'))
    if o is None:
        raise Fail(100, 'not a member: ' + p['telephone'])
    return o


def binding_setlockpermissions(p):
    d = my_device(p, admin=True)[1]
    v = need(p, 'lockPermissions')
    if v not in ('0', '1'):
        raise Fail(100, 'lockPermissions is 0 or 1')
    other_member(p, d)['lockPermissions'] = v
    return {}


def binding_removebind(p):
    u, d, m = my_device(p, admin=True)
    o = other_member(p, d)
    if o is m:
        raise Fail(106, 'the admin cannot remove himself')
    d['members'].remove(o)
    push(d, o['telephone'], 'removeBind', u['telephone'])
    return {}


def binding_transferadmin(p):
    u, d, m = my_device(p, admin=True)
    o = other_member(p, d)
    if o is m:
        raise Fail(106, 'already the admin')
    m['isAdmin'], o['isAdmin'] = '0', '1'
    push(d, o['telephone'], 'transferAdmin', u['telephone'])
    return {}


def binding_getrecnotice(p):
    u = me(p)
    return {'recNotice': u.get('recNotice', '1'), 'telephone': u['telephone']}


def binding_setrecnotice(p):
    u, v = me(p), need(p, 'recNotice')
    if v not in ('0', '1'):
        raise Fail(100, 'recNotice is 0 or 1')
    u['recNotice'] = v
    return {}


# ---- device, devset ----
def device_getpower(p):
    d = my_device(p)[1]
    return {'state': d.get('state', 'offline'), 'power': str(d.get('power', ''))}


def device_reportlocation(p):
    d = device(need(p, 'sn'))
    d['location'] = {'addr': p.get('addr', ''), 'coordinate': p.get('coordinate', '')}
    return {}


def device_moddevpwd(p):
    d = my_device(p)[1]
    if d.get('doorPwd') != p.get('oldPwd'):
        raise Fail(103, 'wrong password')
    d['doorPwd'] = need(p, 'newPwd')
    return {}


def device_modlockpwd(p):
    d = my_device(p)[1]
    if d.get('lockPwd') != p.get('oldPwd'):
        raise Fail(103, 'wrong password')
    d['lockPwd'] = need(p, 'newPwd')
    return {}


def device_getversion(p):
    d = my_device(p)[1]
    return {'curVersion': d.get('curVersion', ''), 'newVersion': d.get('newVersion', d.get('curVersion', ''))}


SETTINGS = {'voice': range(0, 13), 'detect': ('ON', 'OFF'), 'autoPlay': ('ON', 'OFF'), 'powerModel': ('NORMAL', 'NIGHT', 'DEEP'),
            'mediaModel': ('PICTURE', 'VIDEO'), 'pirTime': (10, 20, 30), 'pirSen': (1, 5, 10, 20, 30, 60)}


DEFAULT_SETTINGS = {'voice': 6, 'detect': 'ON', 'autoPlay': 'OFF', 'powerModel': 'NORMAL', 'mediaModel': 'PICTURE',
                    'pirTime': 10, 'pirSen': 5}


def devset_getset(p):
    s = my_device(p)[1].setdefault('settings', {})
    for k, v in DEFAULT_SETTINGS.items():
        s.setdefault(k, v)
    return s


def set_one(name):
    def handler(p):
        s = devset_getset(p)
        v = need(p, name)
        allowed = SETTINGS[name]
        if isinstance(allowed[0], int):
            v = int(v) if v.isdigit() else None
        if v not in allowed:
            raise Fail(100, 'bad value for ' + name)
        s[name] = v
        return s
    return handler


def devset_upgrade(p):
    d = my_device(p)[1]
    d['curVersion'] = d.get('newVersion', d.get('curVersion', ''))
    return device_getversion(p)


# ---- devmsg, pushmsg ----
def alarm_types(t):
    return ('11', '12', '13', '14', '15') if t == '11' else (t,)


def msg_out(m):
    keys = ('sn', 'alarmType', 'alarmTime', 'fileType', 'leftPower')
    out = {k: str(m.get(k, '')) for k in keys}
    out['id'] = str(m['id'])
    out['fileUrl'] = file_url(m['file'], '') if m.get('file') else m.get('fileUrl', '')
    return out


def devmsg_getmsg(p):
    d = my_device(p)[1]
    types = alarm_types(need(p, 'alarmType'))
    since, rows = page([m for m in STATE['messages'] if m['sn'] == d['sn'] and str(m.get('alarmType')) in types], p)
    return {'since': since, 'list': [msg_out(m) for m in rows]}


def devmsg_delmsg(p):
    d = my_device(p)[1]
    types = alarm_types(need(p, 'alarmType'))
    ids = [int(i) for i in p.get('ids', '').split(',') if i.strip().isdigit()]
    keep = [m for m in STATE['messages'] if not (m['sn'] == d['sn'] and str(m.get('alarmType')) in types
                                                  and (not ids or m['id'] in ids))]
    gone = len(STATE['messages']) - len(keep)
    STATE['messages'] = keep
    return {'deleted': gone}


def push_out(r, d):
    frm = find_user(r.get('from', '')) or {}
    fm = member(d, r.get('from', '')) if d else None
    content = {'type': r['type'], 'time': r.get('time', ''), 'sn': r['sn'],
               'nickname': r.get('nickname', frm.get('nickname', '')), 'icon': file_url(r.get('icon', frm.get('icon', ''))),
               'telephone': r.get('from', ''), 'devAlias': r.get('devAlias', (fm or {}).get('alias') or (d or {}).get('alias', ''))}
    return {'id': str(r['id']), 'content': json.dumps(content, ensure_ascii=False)}


def pushmsg_getmsg(p):
    u, sn = me(p), need(p, 'sn')
    d = next((d for d in STATE['devices'] if d['sn'] == sn), None)
    since, rows = page([r for r in STATE['pushes'] if r['sn'] == sn and r.get('to') == u['telephone']], p)
    return {'since': since, 'list': [push_out(r, d) for r in rows]}


# ---- version, feedback ----
def version_query(p):
    v = dict(STATE['version'])
    name = v.pop('file', '')
    path = os.path.join(files_dir(), name)
    v['md5'] = hashlib.md5(open(path, 'rb').read()).hexdigest() if name and os.path.isfile(path) else ''
    v['app'] = file_url(name)
    return v


def feedback_upload(p, files):
    if not (p.get('content') or 'log' in files):
        raise Fail(100, 'missing parameter content')
    rec = {k: p.get(k, '') for k in ('sn', 'telephone', 'osType', 'content')}
    if 'log' in files:
        rec['log'] = files['log'][1].decode('utf-8', 'replace')
    rec['time'] = now()
    STATE['feedback'].append(rec)
    return {}


# Each function named AREA_NAME handles .../AREA/NAME.
ROUTES = {k.replace('_', '/', 1): v for k, v in globals().items()
          if callable(v) and re.match(r'(user|binding|device|devset|devmsg|pushmsg|version|feedback)_', k)}
for _n in SETTINGS:
    ROUTES['devset/set' + _n.lower()] = set_one(_n)
WITH_FILES = {'user/improveinfo', 'feedback/upload'}

FAQ = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>FAQ</title>
<script>function setHeader(type) {}</script></head><body><h1>常见问题 FAQ</h1>
<h3>How do I bind a door viewer?</h3><p>Tap + on the door viewer screen and enter the serial number or scan its code.</p>
<h3>Why is my device offline?</h3><p>Check that the device has power and is connected to Wi-Fi.</p>
<h3>How do I share the device?</h3><p>The administrator shares it from the device management screen.</p>
</body></html>"""


def geocode(p):
    """JSONP in the shape InvitationActivity reads; the address is made from the coordinates."""
    lat, lng = (float(x) for x in need(p, 'location').split(','))
    result = {'location': {'lat': lat, 'lng': lng},
              'formatted_address': 'Grid %d-%d, Sector %.2fN %.2fE' % (int(lat * 100) % 100, int(lng * 100) % 100, lat, lng),
              'sematic_description': ' near block %d' % (int(lat * 1000 + lng * 1000) % 1000)}
    return '%s&&%s(%s)' % (p.get('callback', 'renderReverse'), p.get('callback', 'renderReverse'),
                           json.dumps({'status': 0, 'result': result}))


def parse_multipart(ctype, body):
    """multipart/form-data: fields by name, files by name as (file name, bytes)."""
    boundary = re.search(r'boundary="?([^";]+)', ctype).group(1).encode()
    fields, files = {}, {}
    for part in body.split(b'--' + boundary)[1:]:
        if part.startswith(b'--'):
            break
        head, _, data = part.partition(b'\r\n\r\n')
        data = data[:-2] if data.endswith(b'\r\n') else data
        name = re.search(rb'[; ]name="([^"]*)"', head).group(1).decode()
        filename = re.search(rb'filename="([^"]*)"', head)
        if filename:
            files[name] = (filename.group(1).decode(), data)
        else:
            fields[name] = data.decode('utf-8')
    return fields, files


def read_body(h):
    if h.headers.get('Transfer-Encoding', '').lower() != 'chunked':
        return h.rfile.read(int(h.headers.get('Content-Length') or 0))
    body = b''
    while True:
        size = int(h.rfile.readline().split(b';')[0], 16)
        body += h.rfile.read(size)
        h.rfile.readline()
        if size == 0:
            return body


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, ctype='application/json;charset=UTF-8'):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self):
        self.handle_any()

    do_POST = do_HEAD = do_GET

    def handle_any(self):
        url = urlsplit(self.path)
        params, files = dict(parse_qsl(url.query, keep_blank_values=True)), {}
        body = read_body(self)
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/form-data'):
            fields, files = parse_multipart(ctype, body)
            params.update(fields)
        elif ctype.startswith('application/x-www-form-urlencoded'):
            params.update(parse_qsl(body.decode('utf-8'), keep_blank_values=True))
        segs = [s for s in url.path.split('/') if s]
        with LOCK:
            try:
                self.route(url.path, segs, params, files, body)
            except Fail as f:
                self.reply(200, {'code': f.code, 'msg': f.msg, **({'data': []} if f.code == 107 else {})})
            except Exception as e:
                traceback.print_exc()
                self.reply(200, {'code': 100, 'msg': 'bad request: %r' % e})

    def route(self, path, segs, params, files, body):
        if path == '/_load':
            load(json.loads(body.decode('utf-8')), params.get('base') or HERE)
            return self.reply(200, {'code': 0, 'data': {}})
        if path == '/_state':
            return self.reply(200, {'code': 0, 'data': dump()})
        if 'files' in segs[:-1]:
            name = '/'.join(segs[segs.index('files') + 1:])
            if name in STATE['uploads']:
                return self.reply(200, STATE['uploads'][name], 'image/jpeg')
            root = os.path.realpath(files_dir())
            full = os.path.realpath(os.path.join(root, name))
            if full.startswith(root + os.sep) and os.path.isfile(full):
                types = {'.jpg': 'image/jpeg', '.png': 'image/png', '.mp4': 'video/mp4', '.apk': 'application/vnd.android.package-archive'}
                return self.reply(200, open(full, 'rb').read(), types.get(os.path.splitext(name)[1], 'application/octet-stream'))
            return self.reply(404, {'code': 110, 'msg': 'no such file'})
        key = '/'.join(segs[-2:])
        if key == 'wx/faq':
            return self.reply(200, FAQ, 'text/html;charset=UTF-8')
        if key == 'geocoder/v2':
            return self.reply(200, geocode(params), 'text/javascript;charset=UTF-8')
        handler = ROUTES.get(key)
        if handler is None:
            return self.reply(404, {'code': 110, 'msg': 'no such route: ' + key})
        data = handler(params, files) if key in WITH_FILES else handler(params)
        self.reply(200, {'code': 0, 'data': data})

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt % args))


def main():
    ap = argparse.ArgumentParser(description='Stand-in for the app\'s cloud API.')
    ap.add_argument('data')
    ap.add_argument('--bind', default='127.0.0.1')
    ap.add_argument('--https-port', type=int, default=443)
    ap.add_argument('--http-port', type=int, default=80)
    a = ap.parse_args()
    with open(a.data, encoding='utf-8') as f:
        load(json.load(f), os.path.dirname(os.path.abspath(a.data)))
    ThreadingHTTPServer.daemon_threads = True
    ThreadingHTTPServer.request_queue_size = 64
    https = ThreadingHTTPServer((a.bind, a.https_port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    http = ThreadingHTTPServer((a.bind, a.http_port), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    print('cloud stand-in on %s: https %d, http %d' % (a.bind, a.https_port, a.http_port), flush=True)
    https.serve_forever()


if __name__ == '__main__':
    main()
