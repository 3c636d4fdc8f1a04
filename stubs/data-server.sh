#!/bin/sh
# Stand-in for the meet's data server, which can't be had here. It serves the files of a folder
# with Python's own http.server: GET /YDH5/csmd?json answers the file DIR/YDH5/csmd (the query is
# dropped), likewise cjgg and cjbgd, and a file the folder lacks answers 404. Only on 127.0.0.1.
# Usage: stubs/data-server.sh DIR PORT
exec python3 -m http.server "$2" --bind 127.0.0.1 --directory "$1"
