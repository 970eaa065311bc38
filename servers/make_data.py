#!/usr/bin/python3
"""Writes the placeholder files that servers/filehost.py serves (servers/data/files/).

Run it again after changing it, or after src/main/assets/emoji.sqlite, modifier.json or en_US.zip
change (the emoji packs and the language pack follow them). Its output is committed, so start.sh
never runs it. Needs Debian's python3-pil, oggenc (vorbis-tools) and the DejaVu fonts
(fonts-dejavu-core, fonts-dejavu-extra).
Downloads are tiny (solid-colour images, 0.1 s clicks), but for the fonts: copies of DejaVu fonts.
"""
import io
import json
import math
import os
import sqlite3
import struct
import subprocess
import sys
import wave
import zipfile

from PIL import Image

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "data", "files")
ASSETS = os.path.join(HERE, "..", "src", "main", "assets")
DENSITIES = ["mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"]  # SystemUtils.getDensityName values


def image(fmt, size, rgb):
    buf = io.BytesIO()
    im = Image.new("RGBA" if fmt == "PNG" else "RGB", size, rgb)
    im.save(buf, fmt, optimize=True) if fmt != "JPEG" else im.save(buf, fmt, quality=60)
    return buf.getvalue()


def png(rgb, size=(8, 8)):
    return image("PNG", size, rgb)


def jpg(rgb, size=(16, 10)):
    return image("JPEG", size, rgb)


def gif(colors, size=(8, 8)):
    """Animated GIF, one solid frame per colour."""
    frames = [Image.new("P", size, 0) for _ in colors]
    for f, c in zip(frames, colors):
        f.putpalette(list(c) * 256)
    buf = io.BytesIO()
    frames[0].save(buf, "GIF", save_all=True, append_images=frames[1:], duration=200, loop=0)
    return buf.getvalue()


def ogg(freq):
    raw = io.BytesIO()
    rate, n = 8000, 800
    with wave.open(raw, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate) * (1 - i / n)))
                               for i in range(n)))
    return subprocess.run(["oggenc", "-Q", "-q", "-1", "-s", "1", "-o", "-", "-"], input=raw.getvalue(),
                          stdout=subprocess.PIPE, check=True).stdout


def properties_xml(entries):
    """java.util.Properties XML (Theme.loadPlist reads it with Properties.loadFromXML)."""
    out = ['<?xml version="1.0" encoding="UTF-8" standalone="no"?>',
           '<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">', '<properties>']
    out += ['<entry key="%s">%s</entry>' % kv for kv in entries]
    return ("\n".join(out + ["</properties>"]) + "\n").encode("utf-8")


def particle(name, image_name, tint):
    """One libGDX ParticleEmitter in the text form ParticleEmitter.save writes (gdx 1.9.10)."""
    def value(label, low, high, scaling=(1.0,), timeline=(0.0,), active=None):
        s = "- %s - \n" % label
        if active is not None:
            s += "active: %s\n" % ("true" if active else "false")
        s += "lowMin: %.1f\nlowMax: %.1f\nhighMin: %.1f\nhighMax: %.1f\nrelative: false\n" % (low + high)
        s += "scalingCount: %d\n" % len(scaling) + "".join("scaling%d: %.1f\n" % x for x in enumerate(scaling))
        s += "timelineCount: %d\n" % len(timeline) + "".join("timeline%d: %.1f\n" % x for x in enumerate(timeline))
        return s
    return (name + "\n- Delay -\nactive: false\n- Duration - \nlowMin: 200.0\nlowMax: 200.0\n"
            "- Count - \nmin: 0\nmax: 12\n"
            + value("Emission", (0, 0), (40, 40))
            + value("Life", (0, 0), (500, 500)) + "independent: false\n"
            "- Life Offset - \nactive: false\nindependent: false\n- X Offset - \nactive: false\n"
            "- Y Offset - \nactive: false\n- Spawn Shape - \nshape: point\n"
            + value("Spawn Width", (0, 0), (0, 0)) + value("Spawn Height", (0, 0), (0, 0))
            + value("X Scale", (0, 0), (24, 24)) + "- Y Scale - \nactive: false\n"
            + value("Velocity", (0, 0), (60, 160), active=True)
            + value("Angle", (0, 0), (0, 360), active=True)
            + "- Rotation - \nactive: false\n- Wind - \nactive: false\n- Gravity - \nactive: false\n"
            "- Tint - \ncolorsCount: 3\n" + "".join("colors%d: %.1f\n" % (i, c / 255.0) for i, c in enumerate(tint))
            + "timelineCount: 1\ntimeline0: 0.0\n"
            + value("Transparency", (0, 0), (1, 1), scaling=(1.0, 0.0), timeline=(0.0, 1.0))
            + "- Options - \nattached: false\ncontinuous: false\naligned: false\nadditive: true\nbehind: false\n"
            "premultipliedAlpha: false\nspriteMode: single\n- Image Paths -\n" + image_name + "\n").encode("utf-8")


def trail(mode_lines, color):
    """Swipe trail settings in the line format TrailStyle(String) reads."""
    return ("config file format\n-- duration --\nduration : 750\n"
            "-- alpha transform --\nenable : true\nfrom : 230.0\nto : 0.0\n"
            "-- color transform --\nenable : false\ndefault : %s\n"
            "-- width transform --\nenable : true\nfrom : 6\nto : 2\n"
            "-- rotation transform --\nenable : false\ndefault : 0.0\n"
            "-- sampler --\ntype : EQUAL_DISTANCE\ndistance : 6\n"
            "-- mode --\n%s-- header and footer --\nenable : false\n-- texture --\nenable : false\n"
            % (color, mode_lines)).encode("utf-8")


def write(rel, data):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def make_zip(rel, files):
    """files: (name, bytes) pairs; a folder entry is added for every parent folder."""
    buf = io.BytesIO()
    dirs = []
    for name, _ in files:
        parts = name.split("/")[:-1]
        for i in range(1, len(parts) + 1):
            d = "/".join(parts[:i]) + "/"
            if d not in dirs:
                dirs.append(d)
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for d in dirs:
            z.writestr(zipfile.ZipInfo(d, (2018, 1, 1, 0, 0, 0)), b"")
        for name, data in files:
            z.writestr(zipfile.ZipInfo(name, (2018, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)
    write(rel, buf.getvalue())


# ---------------------------------------------------------------- theme packages
# themes/package/<name>.zip unpacks into files/themes/<name>/ (ThemeManager.installTheme): one
# folder per orientation, android_<orientation>_<name>/android_<orientation>_<name>.plist plus the
# images it names, as in the bundled default_<density>.zip.
BUTTON_KEYS = ["kb_btn_common10", "kb_btn_common15", "kb_btn_common20", "kb_btn_function10",
               "kb_btn_function15", "kb_btn_function20", "kb_btn_space20"]
# Each icon its own colour: pale when normal, deep when pressed or selected. Shift shows capslock
# (off), capslock_pressed (once) and capslocktap (locked).
ICON_KEYS = {"kb_btnimage_goto": ((132, 255, 255), (0, 131, 143)),
             "kb_btnimage_enter": ((105, 240, 174), (46, 125, 50)),
             "kb_btnimage_search": ((179, 136, 255), (81, 45, 168)),
             "kb_btnimage_delete": ((255, 138, 128), (198, 40, 40)),
             "kb_btnimage_space": ((255, 128, 171), (194, 24, 91)),
             "kb_btnimage_capslock": ((255, 235, 59), (255, 145, 0))}
CAPSLOCK_TAP = (255, 255, 255)
MENU_KEYS = {"menu_btn_emoji": ((255, 224, 130), (255, 179, 0)),
             "menu_btn_emojiart": ((244, 143, 177), (216, 27, 96)),
             "menu_btn_fontstyle": ((165, 214, 167), (67, 160, 71)),
             "menu_btn_keyboard": ((144, 202, 249), (30, 136, 229)),
             "menu_btn_settings": ((206, 147, 216), (142, 36, 170)),
             "menu_btn_kbdown": ((189, 189, 189), (255, 255, 255))}


def theme_folder(folder, bg, key, text, options):
    images = [("kb_bg", "kb_bg.jpg", jpg(bg)), ("menu_bg", "menu_bg.png", png(bg, (4, 4))),
              ("pb_bg", "pb_bg.png", png(bg, (4, 4))),
              ("kb_hint_popup_bg", "kb_hint_popup_bg.png", png(key))]
    for k in BUTTON_KEYS:
        images += [(k, k + ".png", png(key, (4, 4))), (k + "_pressed", k + "_pressed.png", png(text, (4, 4)))]
    for k, (normal, pressed) in ICON_KEYS.items():
        images += [(k, k + ".png", png(normal)), (k + "_pressed", k + "_pressed.png", png(pressed))]
    images.append(("kb_btnimage_capslocktap", "kb_btnimage_capslocktap.png", png(CAPSLOCK_TAP)))
    for k, (normal, selected) in MENU_KEYS.items():
        images += [(k, k + ".png", png(normal)), (k + "_selected", k + "_selected.png", png(selected))]
    hexc = "#FF%02X%02X%02X" % text
    entries = [(k, f) for k, f, _ in images] + [
        ("Text_Color_Key", hexc), ("Text_Pressed_Color_Key", "#FF%02X%02X%02X" % key),
        ("Fonts_Text_Color_Key", hexc), ("Predict_Text_Color_Key", hexc), ("Emoji_Text_Color_Key", hexc),
        ("MenuColor", "#FF%02X%02X%02X" % bg), ("MenuHightlightColor", "#FF%02X%02X%02X" % key),
        ("font_type", "0"), ("font_family", "sans-serif"), ("font_style", "0"), ("text_size", "22"),
        ("font_offset_x", "0"), ("font_offset_y", "0"), ("resize_type", "0"),
        ("kb_btn_capslock_background_transparent", "false"), ("kb_btn_delete_background_transparent", "false"),
        ("is_support_various_char_key", "false"), ("is_support_dynamic_background", "false"),
        ("is_support_gif_background", "false")] + options
    return [(folder + "/" + folder + ".plist", properties_xml(entries))] + [(folder + "/" + f, d) for _, f, d in images]


THEMES = {  # name: (background, key, text, plist options)
    "neon": ((20, 0, 40), (255, 0, 200), (0, 255, 255),
             [("themeSound", "dong_01"), ("themeEffect", "none"), ("themeSwipe", "default")]),
    "ocean": ((0, 60, 110), (0, 140, 200), (255, 255, 255),
              [("themeSound", "ding_01"), ("themeEffect", "none"), ("themeSwipe", "default")]),
}
for name, (bg, key, text, opts) in THEMES.items():
    files = []
    for orientation in ("android_portrait_", "android_landscape_"):
        files += theme_folder(orientation + name, bg, key, text, opts)
    make_zip("themes/package/%s.zip" % name, files)
    write("themes/preview/theme_preview_%s.jpg" % name, jpg(key, (32, 20)))
    for d in DENSITIES:  # ThemeMeta.getBannerURL: themes/preview/theme_preview_<n> -> banner/<dpi>/<n>
        write("banner/%s/%s.jpg" % (d, name), jpg(bg, (32, 12)))

# ---------------------------------------------------------------- backgrounds: single images
for name, rgb in (("bg_sunset.jpg", (250, 120, 60)), ("bg_forest.jpg", (30, 110, 50))):
    write("backgrounds/" + name, jpg(rgb, (1080, 1920)))
    write("backgrounds/preview/" + name, jpg(rgb, (12, 8)))

# ---------------------------------------------------------------- fonts: single .ttf files
DEJAVU = "/usr/share/fonts/truetype/dejavu/"
for name, copy in (("SampleSans.ttf", "DejaVuSansCondensed.ttf"), ("Sample Mono.ttf", "DejaVuSansMono-Bold.ttf")):
    with open(DEJAVU + copy, "rb") as f:
        write("fonts/" + name, f.read())
    write("fonts/preview/" + name.replace(".ttf", ".png"), png((60, 60, 60), (24, 12)))
with open("/usr/share/doc/fonts-dejavu-core/copyright", "rb") as f:  # as src/main/assets/fonts has it
    write("fonts/DejaVu-copyright.txt", f.read())

# ---------------------------------------------------------------- sounds: <name>.zip -> <name>_a.ogg, <name>_b.ogg
for name, freq in (("pop", 520), ("typewriter", 1200)):
    make_zip("sounds/%s.zip" % name, [(name + "_a.ogg", ogg(freq)), (name + "_b.ogg", ogg(freq * 0.75))])

# ---------------------------------------------------------------- tap effects: <name>.zip -> <name>.p + image
for name, rgb in (("spark", (255, 220, 0)), ("fallingstar", (216, 0, 255))):
    make_zip("effects/%s.zip" % name, [(name + ".p", particle(name, name + ".png", rgb)), (name + ".png", png(rgb))])
    write("effects/preview/%s.png" % name, png(rgb, (16, 16)))

# ---------------------------------------------------------------- swipe trails: <name>.zip -> <name>.txt (+ image)
make_zip("swipes/comet.zip", [("comet.txt", trail("type : ROUND_LINE\n", "ff9800"))])
make_zip("swipes/stars.zip", [("stars.txt", trail("type : BITMAP\nsource : stars.png\n", "ffeb3b")),
                              ("stars.png", png((255, 235, 59)))])
for name, rgb in (("comet", (255, 152, 0)), ("stars", (255, 235, 59))):
    write("swipes/preview/%s.png" % name, png(rgb, (16, 16)))

# ---------------------------------------------------------------- official buttons: <name>.zip -> per-orientation images
for name, key, pressed in (("glossy", (200, 200, 255), (120, 120, 255)), ("flat", (90, 90, 90), (140, 140, 140))):
    files = []
    for orientation in ("android_portrait_", "android_landscape_"):
        folder = orientation + name
        for k in BUTTON_KEYS:
            files += [(folder + "/" + k + ".png", png(key, (4, 4))), (folder + "/" + k + "_pressed.png", png(pressed, (4, 4)))]
        files.append((folder + "/kb_hint_popup_bg.png", png(key)))
    make_zip("buttons/%s.zip" % name, files)
    write("buttons/preview/%s.png" % name, png(key, (16, 16)))

# ---------------------------------------------------------------- emoji style packs (fixed host in EmojiDownloader)
# Each zip unpacks into files/data/<style>/ and holds emoji_<hex>[_<hex>...].png for every emoji of
# the bundled emoji.sqlite (and every skin-tone variant of those that take one), as
# EmojiManager.getEmojiImagePath names them; emoji_one pads each code point to 4 digits and drops 200d.
con = sqlite3.connect(os.path.join(ASSETS, "emoji.sqlite"))
emojis = [(e, m) for e, m in con.execute("SELECT Emoji, Modifier FROM ExpressionWithTag ORDER BY id")]
con.close()
affixes = [m["affix"] for m in json.load(open(os.path.join(ASSETS, "modifier.json"), encoding="utf-8"))]
all_emojis = []
for e, takes_modifier in emojis:
    all_emojis.append(e)
    if takes_modifier:
        all_emojis += [e + a for a in affixes]


def emoji_file(e, pad):
    parts = []
    for ch in e:
        h = "%x" % ord(ch)
        if pad:
            if h == "200d":
                continue
            h = h.rjust(4, "0")
        parts.append(h)
    return "emoji_" + "_".join(parts) + ".png"


for pack, pad, rgb in (("emoji_classic_3", False, (255, 200, 0)), ("emoji_ard_L_2", False, (255, 170, 0)),
                       ("emoji_twitter_3", False, (255, 210, 80)), ("emoji_one_3", True, (250, 190, 40))):
    img = png(rgb, (16, 16))
    make_zip("cdn.emoji-packs.example/emoji/%s.zip" % pack, [(emoji_file(e, pad), img) for e in all_emojis])

# ---------------------------------------------------------------- language pack (downloadURI in languages.json)
# Same layout as the bundled en_US.zip: <dirName>/<dictName>.dat, unpacked into files/languages/.
write("dl.sample-site.example/languages/en_US.zip", open(os.path.join(ASSETS, "en_US.zip"), "rb").read())

# ---------------------------------------------------------------- stickers (stubs/io/imoji/sdk/ContentHostSession)
def imoji(ident, rgb, animated=False):
    write("imoji/images/%s.png" % ident, png(rgb, (32, 32)))
    images = {"Sticker/Png/Resolution320": "imoji/images/%s.png" % ident,
              "Sticker/Png/Thumbnail": "imoji/images/%s.png" % ident}
    if animated:
        write("imoji/images/%s.gif" % ident, gif([rgb, (255, 255, 255)], (16, 16)))
        images["None/AnimatedGif/Thumbnail"] = "imoji/images/%s.gif" % ident
    return {"identifier": ident, "images": images}


def jwrite(rel, obj):
    write(rel, (json.dumps(obj, indent=1, ensure_ascii=False) + "\n").encode("utf-8"))


STICKERS = {"happy": ((255, 200, 0), 3), "love": ((230, 30, 90), 3), "cat": ((150, 110, 80), 2)}
stickers = {c: [imoji("%s-%d" % (c, i + 1), rgb, animated=(c == "cat" and i == 0)) for i in range(n)]
            for c, (rgb, n) in STICKERS.items()}
categories = [{"identifier": c, "title": c.capitalize(), "previews": [s[0]]} for c, s in stickers.items()]
jwrite("imoji/categories.json", {"trending": categories, "generic": categories[:1]})
for c, s in stickers.items():
    jwrite("imoji/search/%s.json" % c, {"imojis": s, "related": [x for x in categories if x["identifier"] != c]})
jwrite("imoji/featured.json", {"imojis": [s[0] for s in stickers.values()], "related": []})

# ---------------------------------------------------------------- GIF pages (keyboard/gif/GifRepository)
GIFS = {"trending": (255, 87, 34), "happy": (255, 193, 7), "love": (233, 30, 99), "sad": (63, 81, 181),
        "dance": (156, 39, 176)}
for page, rgb in GIFS.items():
    entries = []
    for i in (1, 2):
        write("gif/files/%s-%d.gif" % (page, i), gif([rgb, (0, 0, 0)], (16, 12)))
        write("gif/files/%s-%d-preview.gif" % (page, i), gif([rgb], (8, 6)))
        entries.append({"url": "gif/files/%s-%d.gif" % (page, i), "preview": "gif/files/%s-%d-preview.gif" % (page, i),
                        "width": 16, "height": 12})
    jwrite("gif/%s.json" % page, entries)

print("wrote", sum(len(f) for _, _, f in os.walk(OUT)), "files under", OUT, file=sys.stderr)
