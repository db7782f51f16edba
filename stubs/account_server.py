"""Stand-in for the app's account server, for local runs and tests.

Written from SaaSApiClient's calls alone: it serves <base>/api/index.php?route=ROUTE with JSON in and
out (auth/register, auth/login, sync GET/POST, billing/report-payment) and stores accounts, tokens,
states and reported payments for real in SQLite. Payments are only recorded, never confirmed, so an
account stays on "trial".

    python3 stubs/account_server.py [--port 8765] [--db PATH]

Listens on 127.0.0.1 only. Without --db the store is in memory and is gone when the server stops;
with --db PATH it is kept in that SQLite file across restarts. Python 3 standard library only.
"""
import argparse
import hashlib
import json
import re
import secrets
import sqlite3
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SCHEMA = """
CREATE TABLE IF NOT EXISTS users (username TEXT PRIMARY KEY, full_name TEXT, email TEXT, salt TEXT,
    password_hash TEXT, status TEXT, state TEXT);
CREATE TABLE IF NOT EXISTS tokens (token TEXT PRIMARY KEY, username TEXT);
CREATE TABLE IF NOT EXISTS payments (id INTEGER PRIMARY KEY, username TEXT, reference TEXT,
    reported_at TEXT DEFAULT CURRENT_TIMESTAMP);
"""


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def hash_password(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode("utf-8"), bytes.fromhex(salt), 100_000).hex()


class Store:
    def __init__(self, path):
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.executescript(SCHEMA)
        self.lock = threading.Lock()

    def run(self, sql, args=()):
        with self.lock, self.db:
            return self.db.execute(sql, args).fetchall()

    def new_session(self, username):
        token = secrets.token_hex(24)
        self.run("INSERT INTO tokens VALUES (?, ?)", (token, username))
        full_name, email, status = self.run(
            "SELECT full_name, email, status FROM users WHERE username = ?", (username,))[0]
        return {
            "token": token,
            "user": {"username": username, "full_name": full_name, "email": email, "role": "user"},
            "subscription": {"status": status},
            "tenantUrl": f"tenants/{username}/",
        }

    def register(self, body):
        username = str(body.get("username", "")).strip()
        password = str(body.get("password", ""))
        if not username or not password:
            raise ApiError(400, "Informe usuário e senha.")
        salt = secrets.token_hex(16)
        try:
            self.run("INSERT INTO users VALUES (?, ?, ?, ?, ?, 'trial', ?)", (
                username, str(body.get("fullName", "")).strip() or username, str(body.get("email", "")).strip(),
                salt, hash_password(password, salt), json.dumps(body.get("initialState") or {}),
            ))
        except sqlite3.IntegrityError:
            raise ApiError(409, "Usuário já existe.")
        return 201, self.new_session(username)

    def login(self, body):
        login = str(body.get("login", "")).strip()
        rows = self.run("SELECT username, salt, password_hash FROM users WHERE username = ? OR email = ?",
                        (login, login))
        password = str(body.get("password", ""))
        for username, salt, password_hash in rows:
            if login and secrets.compare_digest(hash_password(password, salt), password_hash):
                return 200, self.new_session(username)
        raise ApiError(401, "Usuário ou senha inválidos.")

    def user_for(self, token):
        rows = self.run("SELECT username FROM tokens WHERE token = ?", (token,)) if token else []
        if not rows:
            raise ApiError(401, "Sessão inválida ou expirada. Entre novamente.")
        return rows[0][0]


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        try:
            status, payload = self.route(method)
        except ApiError as error:
            status, payload = error.status, {"error": str(error)}
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, method):
        parts = urlsplit(self.path)
        route = parse_qs(parts.query).get("route", [""])[0]
        if not re.sub("/+", "/", parts.path).endswith("/api/index.php"):
            raise ApiError(404, "Rota não encontrada.")
        body = self.read_body() if method == "POST" else {}
        if (method, route) == ("POST", "auth/register"):
            return self.store.register(body)
        if (method, route) == ("POST", "auth/login"):
            return self.store.login(body)
        if route not in ("sync", "billing/report-payment"):
            raise ApiError(404, "Rota não encontrada.")
        auth = self.headers.get("Authorization", "")
        token = auth[7:].strip() if auth.startswith("Bearer ") else self.headers.get("X-Auth-Token", "")
        username = self.store.user_for(token)
        if (method, route) == ("GET", "sync"):
            state = self.store.run("SELECT state FROM users WHERE username = ?", (username,))[0][0]
            return 200, {"state": json.loads(state)}
        if (method, route) == ("POST", "sync"):
            if not isinstance(body.get("state"), dict):
                raise ApiError(400, "Estado inválido.")
            self.store.run("UPDATE users SET state = ? WHERE username = ?", (json.dumps(body["state"]), username))
            return 200, {"ok": True}
        if (method, route) == ("POST", "billing/report-payment"):
            reference = str(body.get("reference", "")).strip() or f"PIX-{username}"
            self.store.run("INSERT INTO payments (username, reference) VALUES (?, ?)", (username, reference))
            return 200, {"message": f"Pagamento informado ({reference}). Aguardando confirmação."}
        raise ApiError(404, "Rota não encontrada.")

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw.decode("utf-8") or "{}")
        except ValueError:
            raise ApiError(400, "JSON inválido.")
        if not isinstance(body, dict):
            raise ApiError(400, "JSON inválido.")
        return body

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's account server.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--db", default=":memory:", help="SQLite file (default: in memory)")
    args = parser.parse_args()
    Handler.store = Store(args.db)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
