"""Rewrites an AAR's values*.xml into the forms that Debian's (older) aapt reads."""
import glob
import re
import sys

for path in glob.glob(sys.argv[1] + '/layout*/*.xml'):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'"@id/', '"@+id/', text)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)

for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)

    def styleable(m):
        return re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, new, flags=re.S)
    if 'android:lStar' in new:
        new = new.replace('android:lStar', 'lStar')
        if '<attr name="lStar" format' not in new:
            new = new.replace('</resources>', '<attr name="lStar" format="float"/></resources>', 1)
    if new != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(new)
