/* VestWeb secuript template. SecuriptWriter fills in the placeholders; SecuriptReader may join the lines
   with no separator, so every statement ends with a semicolon and only block comments are used. */
var @@ID@@ = {
	url: @@RANDOM_URL@@,
	errorUrl: @@ERROR_URL@@,
	errorPopupUrl: @@ERROR_POPUP_URL@@,
	mode: @@OPERATION_MODE@@,
	codeTarget: @@CODE_TARGET@@,
	dataTarget: @@DATA_TARGET@@,
	logLevel: @@LOG_LEVEL@@,
	key: @@OBF_KEY@@,
	iv: @@OBF_IV@@,
	tags: ['funcs', 'script', 'object', 'embed', 'iframe', 'form', 'a', 'img', 'input', 'select']
};
function _vwHex(s) {
	var u = unescape(encodeURIComponent(s)), h = '', i;
	for (i = 0; i < u.length; i++) {
		h += ('0' + u.charCodeAt(i).toString(16)).slice(-2);
	}
	return h;
}
function _vwLog(m) {
	if (@@ID@@.logLevel > 1 && window.console) {
		console.log('[VestWeb] ' + m);
	}
}
/* Report to the random URL: err=<code>, vv=<hex of UTF-8 detail>. operationMode 1 opens the popup, 2 goes to the error page. */
function sendAudit(code, detail) {
	var c = @@ID@@, q = c.url + '?mode=audit&err=' + code, x = new XMLHttpRequest();
	if (detail !== undefined && detail !== null) {
		q += '&vv=' + _vwHex(String(detail));
	}
	_vwLog('audit ' + code + ' ' + (detail || ''));
	x.open('GET', q, !(code != 0 && c.mode == 2));
	x.send(null);
	if (code != 0 && c.mode == 1) {
		window.open(c.errorPopupUrl, '_blank');
	} else if (code != 0 && c.mode == 2) {
		location.href = c.errorUrl + '?c=' + code;
	}
}
function _vwOnLoad(f) {
	if (document.readyState == 'complete') {
		f();
	} else {
		window.addEventListener('load', f, false);
	}
}
function _vwSha256(str) {
	var b = unescape(encodeURIComponent(str)), h = [], k = [], w = [], n = 0, p = 2, l = b.length * 8, i, j, v, m, a, e, x, y, t1, t2, hex = '';
	function r(z, c) {
		return (z >>> c) | (z << (32 - c));
	}
	function frac(z) {
		return ((z - Math.floor(z)) * 4294967296) | 0;
	}
	while (n < 64) {
		for (j = 2; j * j <= p; j++) {
			if (p % j == 0) {
				break;
			}
		}
		if (j * j > p) {
			if (n < 8) {
				h[n] = frac(Math.sqrt(p));
			}
			k[n++] = frac(Math.pow(p, 1 / 3));
		}
		p++;
	}
	b += '\x80';
	while (b.length % 64 != 56) {
		b += '\x00';
	}
	for (i = 0; i < b.length; i++) {
		w[i >> 2] |= b.charCodeAt(i) << ((3 - i % 4) * 8);
	}
	w.push((l / 4294967296) | 0, l | 0);
	for (i = 0; i < w.length; i += 16) {
		v = h.slice(0);
		m = w.slice(i, i + 16);
		for (j = 0; j < 64; j++) {
			if (j >= 16) {
				x = m[j - 15];
				y = m[j - 2];
				m[j] = (m[j - 16] + (r(x, 7) ^ r(x, 18) ^ (x >>> 3)) + m[j - 7] + (r(y, 17) ^ r(y, 19) ^ (y >>> 10))) | 0;
			}
			a = v[0];
			e = v[4];
			t1 = (v[7] + (r(e, 6) ^ r(e, 11) ^ r(e, 25)) + ((e & v[5]) ^ (~e & v[6])) + k[j] + m[j]) | 0;
			t2 = ((r(a, 2) ^ r(a, 13) ^ r(a, 22)) + ((a & v[1]) ^ (a & v[2]) ^ (v[1] & v[2]))) | 0;
			v = [(t1 + t2) | 0].concat(v);
			v[4] = (v[4] + t1) | 0;
			v.length = 8;
		}
		for (j = 0; j < 8; j++) {
			h[j] = (h[j] + v[j]) | 0;
		}
	}
	for (i = 0; i < 8; i++) {
		hex += ('00000000' + (h[i] >>> 0).toString(16)).slice(-8);
	}
	return hex;
}
/* Inverse of VestWebObfuscator.encrypt: base64, rotations, XOR with key and IV, reversal, UTF-16LE. */
function _vwDecode(s) {
	var c = @@ID@@, b = atob(s), n = b.length, d = [], t = '', r1 = n % Math.floor(n / 4), i;
	function bytes(hx) {
		var o = [], q;
		for (q = 0; q < hx.length; q += 2) {
			o.push(parseInt(hx.substr(q, 2), 16));
		}
		return o;
	}
	function xor(o, kk) {
		for (var q = 0; q < o.length; q++) {
			o[q] ^= kk[q % kk.length];
		}
	}
	function unrotate(o, cnt) {
		var u = [], q;
		cnt = (cnt % o.length + o.length) % o.length;
		for (q = 0; q < o.length; q++) {
			u.push(o[(q + cnt) % o.length]);
		}
		return u;
	}
	for (i = 0; i < n; i++) {
		d.push(b.charCodeAt(i));
	}
	d = unrotate(d, n % Math.floor(n / 3));
	xor(d, bytes(c.iv));
	d = unrotate(d, r1 + Math.floor(n / 2));
	d.reverse();
	xor(d, bytes(c.key));
	d = unrotate(d, r1);
	for (i = 0; i + 1 < n; i += 2) {
		t += String.fromCharCode(d[i] | (d[i + 1] << 8));
	}
	return t;
}
function VestWrite(s) {
	document.write(_vwDecode(s));
}
function _vwMatch(list, value) {
	for (var i = 0; i < list.length; i++) {
		if (list[i] == '*' || new RegExp(list[i].replace(/[.+?^${}()|[\]\\]/g, '\\$&').replace(/\*/g, '.*'), 'i').test(value)) {
			return true;
		}
	}
	return false;
}
function _vwTargetFor(list) {
	var found = null, i;
	for (i = 0; list && i < list.length; i++) {
		if (list[i] && _vwMatch(list[i].__url, location.pathname)) {
			found = list[i];
		}
	}
	return found;
}
/* codeTarget: per tag, each '__<attr>' rule lists patterns that are allowed (__inc) or forbidden; object/embed rules compare SHA-256 of attribute values. */
function _vwCheckCode() {
	var c = @@ID@@, target = _vwTargetFor(c.codeTarget), rows = [], t, conf, els, i, j, attr, val, ok, rule, key;
	for (t = 1; target && t < c.tags.length; t++) {
		conf = target.__conf[t];
		if (!conf) {
			continue;
		}
		els = document.getElementsByTagName(c.tags[t]);
		for (i = els.length - 1; i >= 0; i--) {
			if (c.tags[t] == 'object' || c.tags[t] == 'embed') {
				ok = false;
				for (j = 1; j < conf.length && !ok; j++) {
					rule = conf[j][1];
					ok = true;
					for (key in rule) {
						val = els[i].getAttribute(key) || '';
						val = key == 'id' ? val : val.toLowerCase();
						if (rule[key].indexOf('*') < 0 ? _vwSha256(val) != rule[key] : !_vwMatch([rule[key]], val)) {
							ok = false;
						}
					}
				}
				if (!ok) {
					rows.push('A\t' + c.tags[t].toUpperCase() + '\tdata=' + (els[i].getAttribute('data') || els[i].getAttribute('src')));
				}
				continue;
			}
			for (attr in conf) {
				if (attr == '__mode' || attr.indexOf('__') != 0) {
					continue;
				}
				val = els[i].getAttribute(attr.substring(2));
				if (val === null) {
					continue;
				}
				rule = conf[attr];
				if (_vwMatch(rule.__val, val) != rule.__inc) {
					rows.push('A\t' + c.tags[t].toUpperCase() + '\t' + attr.substring(2) + '=' + val);
					if (rule.__rem && els[i].parentNode) {
						els[i].parentNode.removeChild(els[i]);
						break;
					}
				}
			}
		}
	}
	if (rows.length > 0) {
		sendAudit(-205, rows.join('\n'));
	}
}
/* dataTarget: a listed field whose value at submit is not what the user typed is reported. */
function _vwWatchData() {
	var target = _vwTargetFor(@@ID@@.dataTarget), typed = {}, i;
	function watch(id) {
		var el = document.getElementById(id) || document.getElementsByName(id)[0];
		if (!el) {
			return;
		}
		typed[id] = el.value;
		el.addEventListener('input', function (ev) {
			if (ev.isTrusted) {
				typed[id] = el.value;
			}
		}, false);
		if (el.form) {
			el.form.addEventListener('submit', function () {
				if (el.value !== typed[id]) {
					sendAudit(-206, id + '\t' + typed[id] + ' ' + el.value);
				}
			}, true);
		}
	}
	for (i = 0; target && i < target.__conf.length; i++) {
		watch(target.__conf[i].__id);
	}
}
function A@@ID@@() {
	_vwOnLoad(function () {
		_vwCheckCode();
		_vwWatchData();
	});
}
if (typeof _vc == 'string') {
	document.write(_vwDecode(_vc));
	_vc = null;
}
@@OVERLAY@@
/* Script checksums: with the hash lists of VestWebOutputStream, a page script that is not among them is reported. */
(function (srcHashes, inlineHashes) {
	if (!srcHashes || !inlineHashes) {
		return;
	}
	_vwOnLoad(function () {
		var id = '@@ID@@', rows = [], s = document.getElementsByTagName('script'), i, t, p;
		for (i = 0; i < s.length; i++) {
			if (s[i].id == id || s[i].getAttribute('vestweb') == 'exclude') {
				continue;
			}
			if (s[i].getAttribute('src') !== null) {
				if (srcHashes.indexOf(_vwSha256(s[i].getAttribute('src'))) < 0) {
					rows.push('A\tSCRIPT\tsrc=' + s[i].getAttribute('src'));
				}
				continue;
			}
			t = s[i].text.replace(/\r/g, '');
			p = t.indexOf(";(function(){function f(){if(document.readyState==");
			if (p >= 0) {
				t = t.substring(0, p);
			}
			if (t.indexOf('A' + id + '()') >= 0 || t.indexOf('VestWrite(') >= 0 || /^\s*var _vc = /.test(t)) {
				continue;
			}
			if (inlineHashes.indexOf(_vwSha256(t)) < 0) {
				rows.push('A\tSCRIPT\tinline=' + t.replace(/\s+/g, ' ').substring(0, 60));
			}
		}
		if (rows.length > 0) {
			sendAudit(-205, rows.join('\n'));
		}
	});
})();
