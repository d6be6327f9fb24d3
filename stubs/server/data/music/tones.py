#!/usr/bin/env python3
"""Makes the stand-in music catalogue: one folder per mood, one short tone per track
(2-3 s, 8 kHz mono, 8 kbps MP3 through lame). Run from this folder: python3 tones.py"""
import math, os, struct, subprocess, tempfile, wave

MOODS = {
    "happy": ["Sunny Morning", "Bright Day", "Happy Feet", "Good Vibes", "Summer Breeze", "Little Joy",
              "Smile Again", "Golden Hour", "Sweet Spot", "Jump Around", "Candy Pop", "Lucky Star",
              "Morning Walk", "Blue Sky", "Warm Hands", "Free Ride", "Party Time", "Sparkle",
              "Weekend", "Rainbow Road", "Dancing Shoes", "Holiday", "Cheerful Tune", "Play Date",
              "Bubble Gum"],
    "calm": ["Quiet Lake", "Slow Rain", "Soft Light", "Evening Tea"],
    "epic": ["Mountain Rise", "Last Battle", "Brave Heart"],
}

def tone(path, freq, seconds):
    rate = 8000
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        frames = bytearray()
        n = int(rate * seconds)
        for i in range(n):
            fade = min(1.0, i / 400, (n - i) / 400)
            frames += struct.pack("<h", int(9000 * fade * math.sin(2 * math.pi * freq * i / rate)))
        w.writeframes(bytes(frames))

for m, (mood, names) in enumerate(MOODS.items()):
    os.makedirs(mood, exist_ok=True)
    for i, name in enumerate(names):
        with tempfile.NamedTemporaryFile(suffix=".wav") as tmp:
            tone(tmp.name, 220 * (m + 1) + 20 * i, 2 + (i % 2))
            subprocess.run(["lame", "--quiet", "-b", "8", "-m", "m", "--resample", "8", tmp.name,
                            os.path.join(mood, name + ".mp3")], check=True)
