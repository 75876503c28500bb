/* VestWeb overlay detection, placed into the secuript by SecuriptWriter when <OverlayDetect detect="true">.
   An element covering a detected input is reported (-203) and moved aside (handleType 1) or removed (2). */
(function (ids, names, ignoreIds, ignoreClasses, delay, handle) {
	function inputs() {
		var list = [], i, el;
		for (i = 0; i < ids.length; i++) {
			el = document.getElementById(ids[i]);
			if (el) {
				list.push(el);
			}
		}
		for (i = 0; i < names.length; i++) {
			el = document.getElementsByName(names[i])[0];
			if (el && list.indexOf(el) < 0) {
				list.push(el);
			}
		}
		return list;
	}
	function ignored(el) {
		for (var i = 0; i < ignoreClasses.length; i++) {
			if ((' ' + el.className + ' ').indexOf(' ' + ignoreClasses[i] + ' ') >= 0) {
				return true;
			}
		}
		return ignoreIds.indexOf(el.id) >= 0;
	}
	function check() {
		var list = inputs(), i, r, top;
		for (i = 0; i < list.length; i++) {
			r = list[i].getBoundingClientRect();
			if (r.width == 0 || r.height == 0) {
				continue;
			}
			top = document.elementFromPoint(r.left + r.width / 2, r.top + r.height / 2);
			if (!top || top == list[i] || list[i].contains(top) || top.contains(list[i]) || ignored(top)) {
				continue;
			}
			sendAudit(-203, top.tagName + '\t' + (top.id || '') + '\t' + (list[i].id || list[i].name));
			if (handle == 1) {
				top.style.position = 'absolute';
				top.style.left = '-10000px';
			} else if (handle == 2 && top.parentNode) {
				top.parentNode.removeChild(top);
			}
		}
		setTimeout(check, delay);
	}
	_vwOnLoad(check);
})(@@DETECT_IDS@@, @@DETECT_NAMES@@, @@IGNORE_IDS@@, @@IGNORE_CLASSES@@, @@LOOP_DELAY@@, @@HANDLE_TYPE@@);
