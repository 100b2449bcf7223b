#!/usr/bin/env python3
"""Makes the AARs' aapt2-era resources readable by Debian's aapt (aapt1), in place.
Usage: fix-res.py AAR_DIR...   (in class-path order: an earlier AAR's definition wins)
- <macro> (aapt2 only): each @macro/NAME reference gets the macro's value, the macros go.
- an <attr> defined at the top level by several AARs (ExoPlayer 2 UI and media3 UI define the
  same enum attrs, which aapt1 refuses to merge) stays only in the first one.
- folders for API 30 and up go: they name framework resources that Debian's framework-res
  (API 29) lacks; the unqualified resources stand in for them.
- a dimen in percent becomes an item of format fraction.
- layouts' @id/ references become @+id/ (aapt2 resolves ids declared in later files, aapt1 not)."""
import glob, os, re, shutil, sys

dirs = sys.argv[1:]
for d in dirs:
    for sub in glob.glob(os.path.join(d, 'res', '*-v[0-9]*')):
        if int(re.search(r'-v(\d+)', sub).group(1)) >= 30:
            shutil.rmtree(sub)
values = {d: sorted(glob.glob(os.path.join(d, 'res', 'values*', '*.xml'))) for d in dirs}
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros = {}
for d in dirs:
    for f in values[d]:
        for name, value in MACRO.findall(open(f, encoding='utf-8').read()):
            macros.setdefault(name, value.strip())
def inline(text):
    for _ in range(5):
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text

STYLEABLE = re.compile(r'<declare-styleable\b.*?</declare-styleable>', re.S)
ATTR = re.compile(r'[ \t]*<attr\b[^>]*?\bname="([^"]+)"[^>]*?(/>|>.*?</attr>)[ \t]*\n?', re.S)
seen = set()
for d in dirs:
    defined = set()
    for f in glob.glob(os.path.join(d, 'res', '**', '*.xml'), recursive=True):
        text = open(f, encoding='utf-8').read()
        new = inline(MACRO.sub('', text)) if ('<macro' in text or '@macro/' in text) else text
        if os.sep + 'layout' in f:
            new = re.sub(r'"@id/', '"@+id/', new)
        if f in values[d]:
            # a percentage dimen: aapt1 takes it only as an item of format fraction
            new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%p?)</dimen>',
                         r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
            blocks = STYLEABLE.findall(new)
            masked = STYLEABLE.sub('\0', new)
            def top(m):
                name = m.group(1)
                if ':' in name:
                    return m.group(0)
                if name in seen:
                    return ''
                defined.add(name)
                return m.group(0)
            masked = ATTR.sub(top, masked)
            it = iter(blocks)
            new = re.sub('\0', lambda m: next(it), masked)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)
    seen |= defined
